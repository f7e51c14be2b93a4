/*
 * Opens the share dialog on the settings screen and taps each of the two share targets in turn.
 * Neither target app is installed, so each tap must close the dialog and show that target's
 * not-installed toast.
 */
package cn.telleto.android.digitize.settings

import android.os.Looper
import android.view.View
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A21: Settings -> share -> WeChat / QQ; neither app is on the device, so each says so and the dialog closes. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    /**
     * Opens the dialog fresh on every call, because the previous tap closed it. It idles the
     * looper so the dismissal and the toast have run, then returns the latest toast's text.
     */
    private fun share(activity: SettingActivity, target: Int): String {
        activity.findViewById<View>(R.id.setting_share)!!.performClick()
        val dialog = SettingsHost.latestDialog()!!
        dialog.findViewById<View>(target)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog must close even when the target app is missing.
        assertFalse(dialog.isShowing)
        return ShadowToast.getTextOfLatestToast().toString()
    }

    @Test
    fun sharingWithoutTheAppsSaysTheyAreMissing() {
        SettingsHost.online()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Both shares run on the same screen, one after the other, and each compares against its
        // own not-installed string.
        assertEquals(activity.getString(R.string.wechatNotInstalled), share(activity, R.id.share_by_weixin))
        assertEquals(activity.getString(R.string.qqNotInstalled), share(activity, R.id.share_by_qq))
    }
}
