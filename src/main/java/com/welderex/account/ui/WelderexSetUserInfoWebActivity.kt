package com.welderex.account.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppBaseViewBindingActivity
import com.welderex.log.api.WelderexLogApi
import com.welderex.web.listener.OnWelderexWebLoadListener
import com.welderex.web.view.WelderexWebView
import welderex.hub.ActivitySetUserInfoWebBinding
import welderex.hub.ApiUrls
import welderex.hub.CacheKey
import cn.telleto.android.digitize.wys_modern_german.R.string as ExistStringIds
import welderex.hub.JsBridge
import welderex.hub.LexiconDict
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.json.JSONObject

class WelderexSetUserInfoWebActivity : AppBaseViewBindingActivity<ActivitySetUserInfoWebBinding>(),
    OnWelderexWebLoadListener {

    companion object

    private var webView: WelderexWebView? = null
    private var userInfoInterface: JsBridge? = null
    /**
     * Lexicon is fetched on first use, which is the first onRequest call; it may be null, in which
     * case every served page is empty.
     */
    private val baseUiResLexicon : LexiconDict? by lazy {
        WelderexAppLexiconApi.getBaseUiResLexicon()
    }

    private fun onBackClicked(view: View) {
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeStyle = AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
        if (WelderexAppEnvApi.isSupportPad) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    override fun initViews() {
        binding.titleBar.backButton.setOnClickListener(::onBackClicked)
        binding.titleBar.titleText.text = getString(ExistStringIds.setUserInfoTitle)
        userInfoInterface = JsBridge(this)
        // The web view is built with the application context, not the activity, while the bridge
        // and the load listener are the activity itself.
        val ctx: Context =
            AppBaseApplication.application
        val webView = WelderexWebView(ctx, userInfoInterface, this)
        this.webView = webView
        // The bridge is created before the web view exists, so it gets its webView reference only
        // after construction.
        userInfoInterface?.webView = webView
        // Returning true consumes every long click, so the web view's default long-press handling
        // never runs.
        webView.setOnLongClickListener { true }
        binding.webContainer.apply {
            removeAllViews()
            addView(webView)
            // The cast relies on addView having given the view FrameLayout params, so webContainer
            // must be a FrameLayout or this throws ClassCastException.
            with(webView.layoutParams as FrameLayout.LayoutParams) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                webView.layoutParams = this
            }
        }
    }

    override fun initData() {
        // Does nothing if initViews has not yet set webView.
        webView?.loadUrl("https://localhost/index.html")
    }

    /**
     * Returns null for null, empty or non-localhost URLs, and a stream, possibly empty, for every
     * localhost URL.
     */
    override fun onRequest(requestUrl: String?): InputStream? {
        WelderexLogApi.debug(getTag(), "onRequest() requestUrl=$requestUrl")
        if (requestUrl.isNullOrEmpty()) {
            return null
        } else {
            val prefixUrl = "https://localhost/"
            val fileName = requestUrl.replace(prefixUrl, "")
            // contains, not equals, so any URL mentioning index.html, including one with a query
            // string, gets the filled template.
            if (fileName.contains("index.html")) {
                var dataString: String? = baseUiResLexicon?.searchByKey2("html/" + "userinfo.html")
                try {
                    val jsonParam = JSONObject()

                    // Login fields are added only when isLogin accepts the user info, which is
                    // what makes the !! below hold; the client and environment fields are added
                    // either way.
                    WelderexAppAccountApi.getLoginUserInfo().apply {
                        if (WelderexAppAccountApi.isLogin(this)) {
                            jsonParam.put("uid", this!!.uid)
                            jsonParam.put("auth", this.auth)
                            jsonParam.put("headimg", this.iconUrl)
                            jsonParam.put("nickname", this.nickname)
                        }
                        jsonParam.put("cid", WelderexAppEnvApi.clientId)
                        jsonParam.put("atype", WelderexAppEnvApi.atypeId)
                        jsonParam.put("dtype", WelderexAppEnvApi.atypeId)
                        jsonParam.put("ver", WelderexAppEnvApi.version)
                        // The environment name comes from cache key "0009" and defaults to an
                        // empty string.
                        val env: String by CacheKey("0009", "")
                        var host = ApiUrls.buildBaseUrl(
                            "uc." ,
                            env,
                            null
                        )

                        // Only one trailing slash is stripped, so "x/" becomes "x".
                        if (host?.endsWith("/") == true) {
                            host = host.removeSuffix("/")
                        }
                        jsonParam.put("host", host)
                    }

                    val jsonParamString: String = jsonParam.toString()
                    // The placeholder includes its quotes, so the quoted string in the template is
                    // replaced by a bare JSON object literal.
                    dataString =
                        dataString?.replace("'##BASEOPTENVPARAM##'", jsonParamString)
                } catch (e: Exception) {
                    // On any exception dataString keeps its last value, which is the unfilled
                    // template if the replace was never reached.
                    WelderexLogApi.exception(getTag(), e)
                }
                // A missing template yields an empty stream rather than null.
                return ByteArrayInputStream(dataString?.toByteArray() ?: byteArrayOf())
            }

            if (requestUrl.startsWith(prefixUrl)) {
                val data: ByteArray =
                    baseUiResLexicon?.searchByKeyForBuffer(fileName) ?: byteArrayOf()
                return ByteArrayInputStream(data)
            }
        }
        return null
    }

    override fun onScaleChanged(oldScale: Float, newScale: Float) {}

    override fun onProgressChanged(progress: Int) {
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

    }

    override fun onPageStarted(url: String?) {
    }

    override fun onPageFinished(url: String?) {
    }


}
