package cn.telleto.android.digitize.purchase

import android.content.pm.PackageManager
import android.widget.TextView
import cn.telleto.android.digitize.activity.ProductTradeActivity
import cn.telleto.android.digitize.purchase.PurchaseHost.routes
import cn.telleto.android.digitize.purchase.PurchaseHost.server
import cn.telleto.android.digitize.purchase.PurchaseHost.waitFor
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.ui.activity.AppLimitTimePurchaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import welderex.hub.PromotionManager

/** F4: a limited-time promotion from the notice call opens the offer screen a second later, it counts down, and "Buy now" opens the price page. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LimitedTimeOfferTest {
    @Before fun start() = PurchaseHost.start()
    @After fun stop() = PurchaseHost.stop()

    @Test
    fun offerScreenCountsDown() {
        // The extra fields go into the notice's condition object, next to the all-day second_from
        // 0 and second_to 86400 that PurchaseHost.notice sets; every value here is a string.
        server.addNotice(PurchaseHost.notice("9001", 10) {
            addProperty("inapptime", "1")
            addProperty("couponexpire", "3600")
            addProperty("startprice", "68")
            addProperty("orgprice", "198")
        })
        // The coupon is keyed by the same nid, 9001, as the notice above.
        routes.addCoupon("9001", 68, 10, 88)
        PromotionManager.requestPromotions()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek leaves the intent queued, so that nextStartedActivity on the next line can still
        // take it.
        waitFor("offer screen") { app.peekNextStartedActivity()?.component?.className == AppLimitTimePurchaseActivity::class.java.name }
        val offer = Robolectric.buildActivity(AppLimitTimePurchaseActivity::class.java, app.nextStartedActivity).setup().get()
        val countdown = offer.findViewById<TextView>(R.id.tvCountdown)!!
        // The countdown text is empty until the screen's first update, so the test waits for it.
        waitFor("countdown") { countdown.text.isNotEmpty() }
        val first = countdown.text.toString()
        // containsMatchIn accepts two digit pairs anywhere in the text, so both "59:58" and
        // "00:59:58" pass.
        assertTrue(first, Regex("\\d\\d:\\d\\d").containsMatchIn(first))
        // Each try advances the main looper's clock by 100 ms, so a change that comes a second
        // later appears within about ten tries.
        waitFor("next second") { countdown.text.toString() != first }
        assertNotEquals(first, countdown.text.toString())
        // The current price must contain the 68 given as startprice.
        assertTrue(offer.findViewById<TextView>(R.id.tvAppCouponPriceCurrent)!!.text.contains("68"))

        // "Buy now" opens the price page
        offer.findViewById<TextView>(R.id.btnToBuy)!!.performClick()
        // The intent is taken from the offer activity's own started-activity queue, not the
        // application's.
        val buy = shadowOf(offer).nextStartedActivity
        // The intent is resolved through the package manager instead of being read for a
        // component, so the check holds however the intent addresses the price page.
        assertEquals(ProductTradeActivity::class.java.name,
            offer.packageManager.resolveActivity(buy, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name)
    }
}
