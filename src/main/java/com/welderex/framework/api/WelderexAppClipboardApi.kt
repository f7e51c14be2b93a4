/*
 * Copies text to the clipboard through ClipboardHelper and returns that helper's Boolean result
 * unchanged.
 */
package com.welderex.framework.api

import welderex.hub.ClipboardHelper

@Suppress("unused")
class WelderexAppClipboardApi {
    companion object {
        fun copy(content: String): Boolean {
            return ClipboardHelper.copyToClipboard(content)
        }
    }
}
