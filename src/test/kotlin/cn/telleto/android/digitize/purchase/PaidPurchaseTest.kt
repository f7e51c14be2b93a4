package cn.telleto.android.digitize.purchase

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.telleto.android.digitize.activity.AccountManagerActivity
import cn.telleto.android.digitize.activity.ProductTradeActivity
import cn.telleto.android.digitize.purchase.PurchaseHost.routes
import cn.telleto.android.digitize.purchase.PurchaseHost.waitFor
import cn.telleto.android.digitize.view.FlowLayout
import cn.telleto.android.digitize.wys_modern_german.R
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.pay.dao.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * M14: the test makes the Alipay stand-in answer paid; until the pay server confirms the order the code asks to
 * check again; once the stand-in's order is paid the grant is stored and the status screen shows it bought.
 * WeChat picked with no WeChat app asks to install it; WeChat Pay's result, sent to the entry activity under the
 * name WeChat uses, reaches the pay flow.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PaidPurchaseTest {
    @Before fun start() = PurchaseHost.start()

    @After
    fun stop() {
        PayTask.setTestResultStatus(null)
        PurchaseHost.stop()
    }

    @Test
    fun paidOrderStoresTheGrantAndStatusShowsBought() {
        PurchaseHost.logIn("1001")
        PayTask.setTestResultStatus("9000")
        val trade = Robolectric.buildActivity(ProductTradeActivity::class.java).setup().get()
        waitFor("price lines") { trade.findViewById<LinearLayout>(R.id.price_list)!!.childCount == 2 }
        trade.findViewById<FlowLayout>(R.id.trade_method_choose)!!.findViewById<View>(0)!!.performClick()
        trade.findViewById<View>(R.id.bug_unlock)!!.performClick()

        // Alipay says paid, the grant server lists nothing yet: the code offers to check again
        waitFor("check-again dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val order = routes.orders().single()
        assertEquals("pending", order.state)
        assertEquals("1001", order.user)
        assertFalse(WelderexAppAuthApi.isAuthorize(WelderexAppEnvApi.appGrant))

        assertTrue(routes.pay(order.id))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("grant stored, status opened") { WelderexAppAuthApi.isAuthorize(WelderexAppEnvApi.appGrant) &&
                shadowOf(trade).peekNextStartedActivity()?.component?.className == AccountManagerActivity::class.java.name }

        val status = Robolectric.buildActivity(AccountManagerActivity::class.java, shadowOf(trade).nextStartedActivity).setup().get()
        assertEquals(status.getString(R.string.login_isbuyed), status.findViewById<TextView>(R.id.buy_state)!!.text.toString())
        assertEquals(View.GONE, status.findViewById<View>(R.id.to_buy)!!.visibility)
    }

    /** WeChat hands its pay result to <applicationId>.wxapi.WXPayEntryActivity; a paid one makes the pay flow verify the order. */
    @Test
    fun weChatPaidResultReachesThePayFlow() {
        PurchaseHost.logIn("1001")
        val trade = Robolectric.buildActivity(ProductTradeActivity::class.java).setup().get()
        waitFor("price lines") { trade.findViewById<LinearLayout>(R.id.price_list)!!.childCount == 2 }
        // WeChat picked: the SDK's PayReq loads, and with no WeChat app the code asks to install it; the order stays
        trade.findViewById<FlowLayout>(R.id.trade_method_choose)!!.findViewById<View>(1)!!.performClick()
        trade.findViewById<View>(R.id.bug_unlock)!!.performClick()
        waitFor("order") { routes.orders().isNotEmpty() && ShadowToast.showedToast(trade.getString(R.string.wechatNotInstalled)) }
        assertEquals("wxpay", routes.orders().single().ctype)
        assertNull(ShadowDialog.getLatestDialog() as? AlertDialog)
        val app = RuntimeEnvironment.getApplication()
        val result = Intent().setClassName(app, "${app.packageName}.wxapi.WXPayEntryActivity")
        assertEquals(WXPayEntryActivity::class.java.name, app.packageManager.resolveActivity(result, 0)?.activityInfo?.targetActivity)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, result).setup().get().onResp(PayResp().apply { errCode = 0 })
        // the grant server lists nothing for the order: the code offers to check again
        waitFor("check-again dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    }
}
