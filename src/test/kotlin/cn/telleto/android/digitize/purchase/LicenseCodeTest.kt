package cn.telleto.android.digitize.purchase

import android.view.View
import android.widget.EditText
import cn.telleto.android.digitize.activity.LicenseActivity
import cn.telleto.android.digitize.purchase.PurchaseHost.server
import cn.telleto.android.digitize.purchase.PurchaseHost.waitFor
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/** A18: an empty code field gets the code's prompt and asks nothing; a code is refused with the code's message. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LicenseCodeTest {
    @Before fun start() = PurchaseHost.start()
    @After fun stop() = PurchaseHost.stop()

    /**
     * Filters the per-test server's request log by path, so a count of zero means the empty field
     * reached the server with nothing.
     */
    private fun codeCalls() = server.requests().filter { it.path == "user/active_code.php" }

    @Test
    fun emptyCodePromptsAndACodeIsRefused() {
        val screen = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.license_unlock)!!.performClick()
        assertEquals(screen.getString(R.string.trade_license_tip), ShadowToast.getTextOfLatestToast())
        // Checked right after the click, without running the looper further.
        assertEquals(0, codeCalls().size)

        screen.findViewById<EditText>(R.id.license)!!.setText("ABCD1234")
        screen.findViewById<View>(R.id.license_unlock)!!.performClick()
        // The refusal toast comes only after the request returns, so the main looper runs until it
        // appears.
        waitFor("refused") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.trade_license_active_fail1) }
        // single() also fails if the code was sent twice or not at all.
        assertEquals("ABCD1234", codeCalls().single().query["code"])
        assertFalse(screen.isFinishing)
        assertFalse(WelderexAppAuthApi.isAuthorize(WelderexAppEnvApi.appGrant))
    }
}
