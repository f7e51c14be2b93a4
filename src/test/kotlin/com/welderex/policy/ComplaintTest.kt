/*
 * Builds the complaint activity with SettingsHost in use for the class, long-presses its phone and
 * email views, and reads the clipboard back. It expects the phone string with every en dash
 * removed and a copied toast, and the close button finishes the page. The second test adds the
 * member service policy view to that activity's content and clicks its check image twice. Each
 * click should flip both the selection and the drawable resource.
 */
package com.welderex.policy

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.policy.ui.AppMemberServicePolicyView
import com.welderex.policy.ui.UserComplaintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** M18: the complaint page copies the phone number (without dashes) and the address; the policy check toggles. */
@RunWith(RobolectricTestRunner::class)
class ComplaintTest {
    companion object {
        /**
         * Runs once per class, before any test.
         */
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    @Test
    fun longPressCopiesPhoneAndEmail() {
        val page = Robolectric.buildActivity(UserComplaintActivity::class.java).setup().get()
        val clipboard = page.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Re-reads the primary clip on each call; it throws if nothing has been copied.
        fun copied() = clipboard.primaryClip!!.getItemAt(0).text.toString()

        // true means a long-click listener consumed the press.
        assertTrue(page.findViewById<View>(R.id.phoneView)!!.performLongClick())
        // Waits for the toast, so the copy has happened before the clipboard is read.
        SettingsHost.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // replace drops each en dash; for example "12–34" would be copied as "1234".
        assertEquals(page.getString(R.string.report_phone_number).replace("–", ""), copied())
        assertFalse(copied().contains("–"))
        assertEquals(page.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast())

        page.findViewById<View>(R.id.emailView)!!.performLongClick()
        // The address is copied as the resource has it.
        assertEquals(page.getString(R.string.report_email_address), copied())

        page.findViewById<View>(R.id.closeButton)!!.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun memberServicePolicyCheckToggles() {
        val activity = Robolectric.buildActivity(UserComplaintActivity::class.java).setup().get()
        // Built in code with no attributes.
        val view = AppMemberServicePolicyView(activity, null)
        // Attached to the window's content before clicking.
        activity.findViewById<FrameLayout>(android.R.id.content)!!.addView(view)
        val check = view.findViewById<ImageView>(R.id.ivCheck)!!
        check.performClick()
        assertTrue(check.isSelected)
        // createdFromResId tells which resource the current drawable was loaded from.
        assertEquals(R.drawable.checked, shadowOf(check.drawable).createdFromResId)
        check.performClick()
        assertFalse(check.isSelected)
        assertEquals(R.drawable.unchecked, shadowOf(check.drawable).createdFromResId)
    }
}
