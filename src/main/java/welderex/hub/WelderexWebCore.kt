package welderex.hub

import android.content.Context
import android.webkit.WebView

/**
 * Web module set-up shared by every web page.
 */
class WelderexWebCore private constructor() {

    /** Debug builds let the pages be inspected. */
    fun setup(context: Context, debug: Boolean) {
        WebView.setWebContentsDebuggingEnabled(debug)
    }

    companion object {
        private val core by lazy { WelderexWebCore() }

        @JvmStatic
        fun getInstance(): WelderexWebCore = core
    }
}
