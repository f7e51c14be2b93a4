package welderex.hub

import android.webkit.WebView

/**
 * Calls a function of the page shown in a web view.
 */
object WelderexJsBridge {

    @JvmStatic
    fun callJs(webView: WebView, method: String, params: String?) {
        val script = if (params == null) "$method()" else "$method(${org.json.JSONObject.quote(params)})"
        webView.post { webView.evaluateJavascript(script, null) }
    }
}
