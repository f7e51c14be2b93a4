/*
 * Checks the quick-search switch in Settings. Each tap flips the AppPreferences2 flag and posts or
 * removes the one notification. A second screen built afterwards must start from the saved flag,
 * so the test covers both saving and restoring.
 */
package cn.telleto.android.digitize.settings

import android.app.NotificationManager
import android.content.Context
import cn.telleto.android.digitize.activity.SettingActivity
import cn.telleto.android.digitize.setting.SlipButton
import cn.telleto.android.digitize.setting.ViewSettingItemComplex
import cn.telleto.android.digitize.wys_modern_german.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import welderex.hub.AppPreferences2

/** A15's switch in Settings: a tap saves the choice in AppPreferences2 and posts / removes the quick-search entry. */
@RunWith(RobolectricTestRunner::class)
class QuickSearchSwitchTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = SettingsHost.use()
    }

    /**
     * Finds the switch among the row's direct children. single() fails the test if the row holds
     * no SlipButton or more than one.
     */
    private fun switchOf(activity: SettingActivity): SlipButton {
        val row = activity.findViewById<ViewSettingItemComplex>(R.id.setting_notification)!!
        return (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<SlipButton>().single()
    }

    @Test
    fun switchIsSavedAndRestored() {
        val first = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val manager = first.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The switch starts off, so the first tap turns it on.
        assertFalse(switchOf(first).isChecked)

        switchOf(first).performClick()
        assertTrue(AppPreferences2.getInstance().showQuickSearch)
        // Turning it on posts exactly one notification through the system NotificationManager.
        assertEquals(1, shadowOf(manager).allNotifications.size)

        // a new screen shows the saved state
        val second = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The new screen has no state of its own, so a checked switch here comes from the saved
        // preference.
        assertTrue(switchOf(second).isChecked)

        switchOf(second).performClick()
        assertFalse(AppPreferences2.getInstance().showQuickSearch)
        // Turning it off removes the notification, leaving none posted.
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
