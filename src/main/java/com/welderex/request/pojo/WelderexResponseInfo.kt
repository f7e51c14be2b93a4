/*
 * Holds a response's content type together with its raw body bytes.
 */
package com.welderex.request.pojo

class WelderexResponseInfo(val contentType: String, val bytes: ByteArray)
