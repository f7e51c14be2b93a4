package cn.telleto.android.digitize.purchase

import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import cn.telleto.android.digitize.activity.ProductTradeActivity
import cn.telleto.android.digitize.lookup.LookupUi.Companion.texts
import cn.telleto.android.digitize.purchase.PurchaseHost.routes
import cn.telleto.android.digitize.purchase.PurchaseHost.server
import cn.telleto.android.digitize.purchase.PurchaseHost.waitFor
import cn.telleto.android.digitize.view.FlowLayout
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/** A17: the price page lists the stand-in's prices, pay types and banners; Alipay answers unpaid and the unpaid path shows. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PricePageTest {
    @Before fun start() = PurchaseHost.start()
    @After fun stop() = PurchaseHost.stop()

    @Test
    fun offerShownAndAlipayEndsUnpaid() {
        val trade = Robolectric.buildActivity(ProductTradeActivity::class.java).setup().get()
        val prices = trade.findViewById<LinearLayout>(R.id.price_list)!!
        waitFor("price lines") { prices.childCount == 2 }
        // The whole list is each assertion's message, so a failure shows every line.
        val lines = texts(prices)
        assertEquals(lines.toString(), "原价：￥198", lines[0])
        // The second line must start with the limited price 98 and contain "首年".
        assertTrue(lines.toString(), lines[1].startsWith("限时价：￥98") && lines[1].contains("首年"))
        val payTypes = trade.findViewById<FlowLayout>(R.id.trade_method_choose)!!
        // Three pay-type views; the one with id 0 is pressed below.
        assertEquals(3, payTypes.childCount)
        // The banner pager has two pages.
        assertEquals(2, trade.findViewById<ViewPager>(R.id.product_trade_pager)!!.adapter!!.count)

        // findViewById(0) finds the view whose id is 0, not the first child.
        payTypes.findViewById<View>(0)!!.performClick() // alipay
        trade.findViewById<View>(R.id.bug_unlock)!!.performClick()
        // Both conditions sit in one wait, so neither the toast nor the cancelled state is checked
        // before both have happened.
        waitFor("unpaid") { ShadowToast.getTextOfLatestToast() == trade.getString(R.string.payFailed) &&
                routes.orders().singleOrNull()?.state == "cancelled" }
        val order = routes.orders().single()
        assertEquals("alipay", order.ctype)
        assertEquals(WelderexAppEnvApi.appGrant, order.grant)
        // This only shows the request was made at some point in this run.
        assertTrue(server.requests().any { it.path == "user/cidian_info_new.php" })
        assertFalse(WelderexAppAuthApi.isAuthorize(WelderexAppEnvApi.appGrant))
        assertFalse(trade.isFinishing)
    }
}
