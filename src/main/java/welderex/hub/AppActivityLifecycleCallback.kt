/*
 * Keeps AppBaseApplication's activity registry in step with the lifecycle. Created activities
 * enter activityStack under a class-name-plus-identity key, resumed ones become currentActivity,
 * and destroyed ones are removed and cleared. Separately, a listener set through
 * setOnResumedListener fires when the activity given to setActivityCurrent resumes next.
 */
package welderex.hub

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.welderex.framework.base.AppBaseApplication

/**
 * 维护 AppBaseApplication 的 currentActivity / activityStack, 并在指定 Activity onResumed 时回调一次
 */
class AppActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {

    private var activityCurrent: Activity? = null
    private var resumedListener: (() -> Unit)? = null

    fun setActivityCurrent(activity: Activity?) {
        activityCurrent = activity
    }

    fun setOnResumedListener(listener: (() -> Unit)?) {
        resumedListener = listener
    }

    /**
     * Two instances of one class differ after the "@", so each gets its own entry, as in
     * "Foo@12345" and "Foo@67890".
     */
    private fun key(activity: Activity) = activity.javaClass.name + "@" + System.identityHashCode(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AppBaseApplication.application.activityStack[key(activity)] = activity
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        val app = AppBaseApplication.application
        app.currentActivity = activity
        if (activity === activityCurrent) {
            // The listener is cleared before it is invoked, so it runs at most once, and a new
            // listener set inside it is kept.
            val listener = resumedListener
            resumedListener = null
            listener?.invoke()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        val app = AppBaseApplication.application
        app.activityStack.remove(key(activity))
        // Clears only when this activity is still current, so a late destroy does not wipe an
        // activity that has already resumed.
        if (app.currentActivity === activity) {
            app.currentActivity = null
        }
        if (activityCurrent === activity) {
            activityCurrent = null
        }
    }
}
