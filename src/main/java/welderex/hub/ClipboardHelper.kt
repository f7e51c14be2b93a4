package welderex.hub

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class ClipboardHelper {
    companion object {
        private val TAG by lazy { ClipboardHelper::class.java.simpleName }

        /**
         * Puts the text on the system clipboard as a plain-text clip; false when no clipboard service
         * is available or the call fails.
         */
        fun copyToClipboard(content: String): Boolean {
            return try {
                val cm = AppBaseApplication.application.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    ?: return false
                cm.setPrimaryClip(ClipData.newPlainText(null, content))
                true
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                false
            }
        }
    }
}
