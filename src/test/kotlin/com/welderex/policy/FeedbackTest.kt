package com.welderex.policy

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.StandInHost
import com.welderex.policy.ui.UserFeedBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.FeedbackRoutes
import welderex.hub.DbPreference

/** M16: Settings → feedback sends to the server; a reply pushed over the WebSocket shows in the list and the badge. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        else -> emptyList()
    }

    @Test
    fun messageReplyAndBadge() {
        val server = SettingsHost.server
        SettingsHost.online()
        StandInHost.awaitStartWork() // its feedback fetch stores what it gets as unread
        DbPreference.savePreference(0, "00000", "cid-feedback") // the stored client id; no code path here stores one yet
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        settings.get().findViewById<View>(R.id.setting_user_feedback)!!.performClick()
        val feedback = Robolectric.buildActivity(UserFeedBackActivity::class.java, shadowOf(settings.get()).nextStartedActivity).setup()
        val page = feedback.get()

        page.binding.etContent.setText("   ")
        page.binding.btnSend.performClick()
        SettingsHost.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(page.getString(R.string.feedback_msg_empty), ShadowToast.getTextOfLatestToast())

        Thread.sleep(1000 - System.currentTimeMillis() % 1000) // sent at a second's start, the follow-up falls in the same second
        page.binding.etContent.setText("marker question")
        page.binding.btnSend.performClick()
        // sent, and the page has reloaded its list (which marks it read) before a reply can come
        SettingsHost.idleUntil { page.binding.etContent.text.isEmpty() && texts(page.binding.rvMessages).contains("marker question") }
        val user = server.requests().last { it.path == "feedback.php" }.user()
        assertEquals("marker question", server.messages(user).last().content)
        // a second message at once, within the first one's second, is listed too
        page.binding.etContent.setText("marker follow-up")
        page.binding.btnSend.performClick()
        SettingsHost.idleUntil { texts(page.binding.rvMessages).contains("marker follow-up") }
        assertEquals(listOf("marker question", "marker follow-up"), texts(page.binding.rvMessages).filter { it.startsWith("marker") })
        SettingsHost.idleUntil { FeedbackRoutes.connections(server) == 1 }
        Thread.sleep(1100) // replies are fetched by whole seconds after the last stored message
        assertEquals(1, FeedbackRoutes.pushReply(server, user, "marker reply"))
        SettingsHost.idleUntil { texts(page.binding.rvMessages).contains("marker reply") }

        feedback.pause().stop().destroy()
        SettingsHost.idleUntil { FeedbackRoutes.connections(server) == 0 }
        val badge = { texts(settings.get().findViewById(R.id.setting_user_feedback)!!).contains("NEW") }
        settings.pause().resume()
        assertTrue(!badge())
        // back online the app keeps its long connection, and a reply counts in Settings
        com.welderex.framework.base.AppBaseApplication.application.onNetworkResume()
        SettingsHost.idleUntil { FeedbackRoutes.connections(server) == 1 }
        Thread.sleep(1100)
        FeedbackRoutes.pushReply(server, user, "marker second reply")
        SettingsHost.idleUntil { settings.pause().resume(); badge() }
        com.welderex.framework.api.WelderexAppSocketApi.disconnect()
    }
}
