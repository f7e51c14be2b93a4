/*
 * Forwards WebView page events to an optional listener and lets the listener supply a response for
 * any request. Each lifecycle hook runs the default WebViewClient behaviour first and then
 * notifies the listener.
 */
package welderex.hub

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welderex.web.listener.OnWelderexWebLoadListener
import java.net.URLConnection

/**
 * Passes page events to the listener and lets it answer requests with local data.
 */
class WelderexWebClient(private val listener: OnWelderexWebLoadListener?) : WebViewClient() {

    var requestUrl: String? = null

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        // A null listener or null data falls back to the default handling, so the WebView loads
        // the url itself.
        val data = listener?.onRequest(url) ?: return super.shouldInterceptRequest(view, request)
        // The MIME type is guessed from the url's file extension, so ".png" gives image/png. An
        // unknown extension falls back to text/html, and the encoding is always UTF-8.
        return WebResourceResponse(URLConnection.guessContentTypeFromName(url) ?: "text/html", "UTF-8", data)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Calling super before the listener keeps WebViewClient's own handling intact. A null
        // listener turns these hooks into plain pass-throughs.
        super.onPageStarted(view, url, favicon)
        listener?.onPageStarted(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener?.onPageFinished(url)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        listener?.onScaleChanged(oldScale, newScale)
    }
}
