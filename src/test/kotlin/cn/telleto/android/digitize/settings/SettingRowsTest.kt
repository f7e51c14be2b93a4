package cn.telleto.android.digitize.settings

import android.content.Intent
import android.view.View
import cn.telleto.android.digitize.activity.HelpOrAboutActivity
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.policy.ui.AppWebShowActivity
import com.welderex.policy.ui.UserFeedBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import welderex.hub.PromptRequest

/** A26: the policy, feedback, help, copyright and about rows start what the code starts. */
@RunWith(RobolectricTestRunner::class)
class SettingRowsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    @Test
    fun rowsStartTheirPages() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Returns the intent started by this one click. If a click started nothing, the helper
        // returns null and the next line fails.
        fun click(id: Int): Intent {
            activity.findViewById<View>(id)!!.performClick()
            return shadowOf(activity).nextStartedActivity
        }

        assertEquals(UserFeedBackActivity::class.java.name, click(R.id.setting_user_feedback).component!!.className)
        // The about row opens AppWebShowActivity with page extra 1000, not HelpOrAboutActivity.
        click(R.id.setting_about).let {
            assertEquals(AppWebShowActivity::class.java.name, it.component!!.className)
            assertEquals(1000, it.getIntExtra("extra_key_page", 0))
        }
        click(R.id.setting_using_help).let {
            assertEquals(HelpOrAboutActivity::class.java.name, it.component!!.className)
            assertEquals("settings_help", it.getStringExtra("type"))
        }
        assertEquals("settings_copy_right", click(R.id.setting_copyright).getStringExtra("type"))
        click(R.id.tv_user_protocol).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // Both policy rows open a browser-style ACTION_VIEW on the URL PromptRequest builds
            // for "8009".
            assertEquals(PromptRequest.getServicesAgreementUrl("8009"), it.dataString)
        }
        click(R.id.tv_secret_protocol).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(PromptRequest.getPrivacyPolicyUrl("8009"), it.dataString)
        }
        // Makes sure the two policy rows cannot pass by both opening the same URL.
        assertFalse(PromptRequest.getPrivacyPolicyUrl("8009") == PromptRequest.getServicesAgreementUrl("8009"))
    }
}
