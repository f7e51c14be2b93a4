/*
 * Callback reporting bytes read against total content length, plus a completion flag.
 */
package com.welderex.request.listener

interface WelderexRequestProgressListener {
    fun onRequestProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
