/*
 * Covers the market, install and share helpers. It uploads a channel OAID to the local server,
 * waits for the flag under the CacheKey to become true, opens a market link and round-trips share
 * timestamps. It also checks the two WeChat sharing refusals. The upload needs the started
 * framework, so it runs between start and stop; the later checks run after the server is gone.
 * Sharing is refused first because the package is missing, then because no API exists without
 * protocol consent, and each refusal is reported by a toast.
 */
package com.welderex.framework.market

import android.content.Intent
import android.content.pm.PackageInfo
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.base.AppDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import welderex.hub.CacheKey

/** F17: OAID upload to the stand-in, app-market link, installed-app checks and WeChat sharing's refusal paths. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class MarketAndShareTest {
    @Test
    fun oaidMarketAndShare() {
        val app = RuntimeEnvironment.getApplication()
        val server = StandInHost.start()
        try {
            StandInHost.initFramework()
            // A delegated property, so each read of uploaded fetches the cached value again; the
            // polling loop below relies on this.
            val uploaded by CacheKey("00680", false)
            // A blank OAID is passed first. The test only checks that the flag ends up set after
            // the non-blank one.
            WelderexAppMarketApi.uploadChannelOaid("   ")
            WelderexAppMarketApi.uploadChannelOaid("oaid-42")
            // Polls up to 100 times, 50 ms apart, idling the main looper each round because the
            // upload finishes asynchronously.
            repeat(100) { if (!uploaded) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
            assertTrue(uploaded)
        } finally {
            StandInHost.stop(server)
        }

        WelderexAppMarketApi.openMarket("com.example.dict")
        val market = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        // openMarket starts an ACTION_VIEW intent on a market: details URI, read back from the
        // shadow application's started activities.
        assertEquals("market://details?id=com.example.dict", market.dataString)

        // For this value, encoding and decoding are inverses.
        assertEquals("s44we8", WelderexAppShareApi.encodeShareTs(1700000000L))
        assertEquals(1700000000L, WelderexAppShareApi.decodeShareTs("s44we8"))

        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        assertFalse(WelderexAppShareApi.isWechatInstalled())
        WelderexAppShareApi.shareText("wechat_friends", activity, "Wörterbuch")
        ShadowLooper.idleMainLooper()
        // The toast is compared with the app's string resource, so the test follows the resource's
        // current wording.
        assertEquals(app.getString(R.string.wechatNotInstalled), ShadowToast.getTextOfLatestToast())

        // Registering the package with the shadow package manager is enough for isWechatInstalled
        // to become true.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(WelderexAppShareApi.isWechatInstalled())
        // without the user's consent to the protocol no WeChat API is made, so nothing is shared
        assertFalse(WelderexAppShareApi.isShareChannelAvailable("wechat_friends"))
        WelderexAppShareApi.shareText("wechat_friends", activity, "Wörterbuch")
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.wechatApiNotReady), ShadowToast.getTextOfLatestToast())
    }
}
