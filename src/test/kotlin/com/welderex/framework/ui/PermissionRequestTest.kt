/*
 * Calls the permission API on a dispatcher activity. When the permission is missing, an
 * explanation overlay appears in the decor view with the title and description strings for request
 * code 1003, and the request is recorded on the activity's shadow. No system dialog runs, so the
 * test passes a denial to onRequestPermissionsResult itself. It then checks that the overlay is
 * hidden, that only the denial callback ran, and the toast text and the settings Intent. With the
 * permission already granted, the success callback runs at once and no overlay is added.
 */
package com.welderex.framework.ui

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import cn.telleto.android.digitize.wys_modern_german.R
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.base.AppDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** F11: a permission request shows the code's explanation over the window; a denial hides it, toasts and opens the app's settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class PermissionRequestTest {
    @Test
    fun deniedMicrophoneShowsExplanationThenToastAndSettings() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        // Counters show how many times each callback ran, not merely whether it did.
        var granted = 0
        var denied = 0
        WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(activity, Manifest.permission.RECORD_AUDIO, 1003,
            { granted++ }, { denied++ })
        ShadowLooper.idleMainLooper()

        // The overlay is located through its description view; the visibility that changes is its
        // parent's.
        val overlay = activity.window.decorView.requireViewById<View>(R.id.tvDesc)
        assertEquals(View.VISIBLE, (overlay.parent as View).visibility)
        assertEquals(activity.getString(R.string.titlePermission1003),
            activity.window.decorView.requireViewById<TextView>(R.id.tvTitle).text.toString())
        // The description is formatted with the app name, so the app name resource must exist.
        assertEquals(activity.getString(R.string.descPermission1003, activity.getString(R.string.appName)),
            (overlay as TextView).text.toString())
        // Robolectric records the request rather than showing a dialog; its permissions are passed
        // back below.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1003, request.requestCode)

        // One result entry, DENIED, for the single permission requested.
        activity.onRequestPermissionsResult(1003, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, (overlay.parent as View).visibility)
        // Compared as a pair: 0 grants and exactly 1 denial.
        assertEquals(0 to 1, granted to denied)
        assertEquals(activity.getString(R.string.toastPermissionDenied1003), ShadowToast.getTextOfLatestToast())
        // no rationale left to show on a phone: the app's settings page opens
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun grantedPermissionRunsAtOnceWithoutExplanation() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        // Granted on the application's shadow before the call, so the check finds it already held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var granted = 0
        WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(activity, Manifest.permission.RECORD_AUDIO, 1003, { granted++ })
        ShadowLooper.idleMainLooper()
        assertEquals(1, granted)
        // Null shows that the overlay was never added to the decor view.
        assertNull(activity.window.decorView.findViewById<View>(R.id.tvDesc))
    }
}
