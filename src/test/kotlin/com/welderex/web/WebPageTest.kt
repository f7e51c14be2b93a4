/*
 * Follows one Robolectric run from the settings screen into the web page activity and through its
 * web view's request hook and two JavaScript interfaces. The intent that the about click records
 * starts the page, and the first child of the page's container is the web view. Page bodies come
 * from the view's shouldInterceptRequest. A page is added to the server between two fetches, so
 * the test sees the error page first and the served page after. Bridge answers are read from the
 * shadow's last evaluated script.
 */
package com.welderex.web

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.ui.dialog.BaseLoadingDialog
import com.welderex.policy.ui.AppWebShowActivity
import com.welderex.policy.ui.WebImageShowActivity
import com.welderex.web.view.WelderexWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.FeedbackRoutes
import welderex.hub.JsBridge
import java.util.concurrent.Executors

/**
 * M17: Settings → about builds the page URL, requests the page (the error page while the server lacks it), registers
 * the JS bridge and runs its calls.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    companion object {
        /**
         * JvmStatic gives JUnit 4 the static method that BeforeClass needs, and it runs once
         * before the test.
         */
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    /**
     * A main-frame GET for the given URL, with no headers, no redirect and no gesture.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aboutPageRunsItsBridgePath() {
        val server = SettingsHost.server
        WelderexAppEnvApi.doAgreeWelderexProtocol()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setting_about)!!.performClick()
        // The page is built from the intent that the about click recorded.
        val page = Robolectric.buildActivity(AppWebShowActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val web = page.binding.flContainer.getChildAt(0) as WelderexWebView

        val url = server.baseUrl() + "/about/8009/terminal.html"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Each call runs the hook on a new single-thread executor and blocks on get, so the body
        // is fetched afresh and off the test thread.
        val body = { Executors.newSingleThreadExecutor().submit<String> {
            web.httpClient.shouldInterceptRequest(web, request(url))!!.data.reader().readText()
        }.get() }
        // the server lacks the page: the UI-resources package's error page is served
        assertTrue(body().contains("can't be shown just now"))
        // The same request must now return exactly this markup, so the error page is not kept for
        // that URL.
        FeedbackRoutes.putPage(server, "8009/terminal.html", "<html><body>marker-about</body></html>")
        assertEquals("<html><body>marker-about</body></html>", body())

        val bridge = shadowOf(web).getJavascriptInterface("welderex") as JsBridge
        bridge.getAppVersion("""{"successCallback":"onVersion"}""")
        // The version answer comes later, so the test idles until some script has been evaluated.
        SettingsHost.idleUntil { shadowOf(web).lastEvaluatedJavascript != null }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("onVersion("))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains(WelderexAppEnvApi.version.toString()))

        (shadowOf(web).getJavascriptInterface("welderexPage") as AppWebShowActivity)
            .viewBigImg("""{"name":["a.png","b.png"],"showName":"b.png"}""")
        val enlarge = shadowOf(page).nextStartedActivity
        assertEquals(WebImageShowActivity::class.java.name, enlarge.component!!.className)
        assertEquals(listOf("a.png", "b.png"), enlarge.getStringArrayListExtra("extra_images"))
        // b.png is at index 1 of the names, so the viewer opens at 1; -1 would mean the extra is
        // absent.
        assertEquals(1, enlarge.getIntExtra("extra_postion", -1))

        // a page may call these without an argument: no crash (the framework's crash handler would close the
        // app), and the loading panel shows with its default message
        var crash: Throwable? = null
        // A crash on this thread is stored in crash instead of ending the run, so a failure from
        // the null arguments shows up in assertNull.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        bridge.updateDialogDimAmount(null)
        bridge.showLoadingPanel(null)
        SettingsHost.idleUntil { crash != null || SettingsHost.latestDialog() is BaseLoadingDialog }
        Thread.currentThread().uncaughtExceptionHandler = null
        assertNull(crash)
        assertTrue(SettingsHost.latestDialog()!!.isShowing)
    }
}
