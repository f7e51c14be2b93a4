/*
 * Gives activities a coroutine scope on the main thread, bound to one Job that onDestroy cancels.
 * It passes activity results and permission results on to callbacks that subclasses or callers
 * set. It also manages overlays added straight onto the window's decor view. In onCreate a hidden
 * floating media view may be attached for background play mode, and each onResume repositions it.
 * If the media player is enabled, onResume also creates or resumes a promotion view. The time
 * between onResume and onStop is reported with the page id and name, and MiniProRespReceiver
 * forwards a string extra from a matching broadcast to its callback.
 */
package com.welderex.framework.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppKeyboardApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.constant.AppDeviceType
import com.welderex.framework.repo.media.AppMediaClient
import com.welderex.log.api.WelderexLogApi

import welderex.hub.AppHub
import welderex.hub.BaseLayoutPermissionDescBinding
import welderex.hub.EventTracker
import welderex.hub.LimitedTimePurchaseView
import welderex.hub.MediaFloatingView
import welderex.hub.MediaPlayMode
import welderex.hub.PermissionSettings
import welderex.hub.PromotionManager
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import welderex.hub.UserStatsHelper
import welderex.hub.isVisible
import welderex.hub.setVisible

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil

open class AppDispatcherActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Inflated by the first postShowPermissionDescription with a known code, then reused and
     * attached to the decor view only once.
     */
    private var permissionDescBinding: BaseLayoutPermissionDescBinding? = null
    /**
     * Both permission callbacks are one-shot: onRequestPermissionsResult invokes the one that
     * matches the outcome and then nulls it. A caller must set it again before each request, and
     * the callback for the other outcome is left in place.
     */
    private var deniedCallback: (() -> Unit)? = null
    private var grantedCallback: (() -> Unit)? = null
    /**
     * Attached hidden in onCreate only when every check in showFloatingMediaPlayView passes. User
     * interaction schedules its auto-hide and onPause cancels that.
     */
    private var floatingMediaView: MediaFloatingView? = null
    /**
     * Created on the first onResume where isMediaPlayerEnabled is true and only resumed after
     * that. Its position is refreshed on a configuration change while it is visible.
     */
    private var backgroundPlayer: LimitedTimePurchaseView? = null
    /**
     * Lazy, so the simple name of the concrete subclass is computed once and then reused in every
     * log line.
     */
    private val tagProvider = lazy { javaClass.simpleName }
    fun getTag(): String = tagProvider.value
    private var pauseCallback: (() -> Unit)? = null
    private var miniProRespReceiver: BroadcastReceiver? = null
    private var loginReceiver: BroadcastReceiver? = null
    /**
     * Both result listeners get every onActivityResult call, whatever the request code, and this
     * one is invoked before the extra one.
     */
    private var activityResultListener: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? =
        null
    private var extraActivityResultListener: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? =
        null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var pageName: String? = null
        private set
    var pageId = 0
        private set
    /**
     * Wall-clock time of the last onResume. It stays 0 until the first resume, and onStop uses
     * that to skip reporting.
     */
    private var resumeTimeMillis = 0L

    /**
     * Subclasses return true to have onResume create or resume the promotion view.
     */
    open fun isMediaPlayerEnabled() = false

    /**
     * Subclasses return false to keep the floating media view from being created in onCreate or
     * repositioned in onResume.
     */
    open fun isFloatingPlayerSupported() = true

    /**
     * One Job is parent to every coroutine launched from this scope, so cancelling it in onDestroy
     * cancels all of them together.
     */
    private val jobProvider = lazy { Job() }

    private fun getCompletableJob() = jobProvider.value

    /**
     * A launch without its own dispatcher runs on the main thread as a child of that Job.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + getCompletableJob()

    /**
     * Only overlays that are currently visible are laid out again for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        floatingMediaView?.let {
            if (it.isVisible()) {
                it.updateLayout()
            }
        }
        backgroundPlayer?.let {
            if (it.isVisible()) {
                it.updatePosition()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        showFloatingMediaPlayView()
        WelderexLogApi.debug(getTag(), "intent action=${intent?.action}")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutine of this scope that is still running, including a duration report
        // started in onStop that has not yet finished.
        getCompletableJob().cancel()
        // Unregisters from the same LocalBroadcastManager instance used for registration, so login
        // broadcasts stop reaching a destroyed activity.
        loginReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            loginReceiver = null
        }
        miniProRespReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
            miniProRespReceiver = null
        }
        floatingMediaView?.hideView()
        globalLayoutListener?.let {
            val decorView = window.decorView
            decorView.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause until it is replaced through setPauseCallback. Unlike the permission
        // callbacks, it is not cleared after use.
        pauseCallback?.invoke()
        WelderexAppKeyboardApi.hideKeyboard(currentFocus)
        floatingMediaView?.let {
            it.cancelAutoHide()
        }
    }

    override fun onResume() {
        super.onResume()
        // Marks the start of the visible interval that onStop measures.
        resumeTimeMillis = System.currentTimeMillis()
        onResumeHook()
        relocationFloatingMediaView()
        if (isMediaPlayerEnabled()) {
            // The first resume with the player enabled creates the view; later resumes only call
            // onViewResume on it.
            val playWidget = backgroundPlayer
            // The first enabled resume creates the view through PromotionManager, and later
            // resumes only notify the existing one.
            if (playWidget == null) {
                backgroundPlayer = PromotionManager.showLimitedTimePurchaseView(this)
            } else {
                playWidget.onViewResume()
            }
        }
    }

    private fun onResumeHook() {
    }

    override fun onStop() {
        super.onStop()
        // Runs on the IO dispatcher as a child of the activity Job, so onDestroy cancels it if it
        // has not run yet.
        launch(Dispatchers.IO) {
            val currentTimeMillis = System.currentTimeMillis()
            val duration = currentTimeMillis - resumeTimeMillis
            // Skips the report when no resume has been recorded, or when the clock reads no later
            // than the resume time.
            if (duration > 0 && resumeTimeMillis > 0) {
                WelderexLogApi.debug(
                    getTag(),
                    "addDailyPageDuration() duration=$duration time=${System.currentTimeMillis()}"
                )
                UserStatsHelper.recordDuration(pageId, duration)

                pageName?.let {
                    if (it.isNotEmpty()) {
                        // The event name is the page name plus the duration rounded up to whole
                        // seconds. For example, 12,300 ms gives ceil(12.3) = 13, so a page named
                        // home logs home_13, and even 1 ms gives home_1.
                        EventTracker.getInstance().onEvent("${it}_${ceil(duration / 1000.0).toInt()}")
                    }
                }
            }
        }
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("super.onActivityResult(requestCode, resultCode, data)")
    )
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WelderexLogApi.nLog("${javaClass.name}->onActivityResult() requestCode=$requestCode resultCode=$resultCode")
        activityResultListener?.invoke(requestCode, resultCode, data)
        extraActivityResultListener?.invoke(requestCode, resultCode, data)
    }

    fun setPauseCallback(callback: (() -> Unit)?) {
        pauseCallback = callback
    }

    /**
     * Registers at most one login receiver per activity. Later calls return early and their
     * callback is ignored, so the first callback stays in effect until onDestroy.
     */
    fun addUserLoginListener(callback: ((isLogin: Boolean) -> Unit)?) {
        if (loginReceiver != null) {
            return
        }
        loginReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    if (it.action == AppBaseConstant.userLoginAction) {
                        // Passes on the user_is_login extra, and a missing extra counts as false.
                        callback?.invoke(it.getBooleanExtra("user_is_login", false))
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(AppBaseConstant.userLoginAction)
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(loginReceiver!!, filter)
    }

    fun setActivityResultListener(callback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)?) {
        activityResultListener = callback
    }

    fun setDeniedCallback(deniedCallback: (() -> Unit)?) {
        this.deniedCallback = deniedCallback
    }

    fun setGrantedCallback(grantedCallback: (() -> Unit)?) {
        this.grantedCallback = grantedCallback
    }

    fun setExtraActivityResultListener(extraActivityResultListener: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)?) {
        this.extraActivityResultListener = extraActivityResultListener
    }

    // Shows an overlay at the top of the window explaining why the permission is requested
    fun postShowPermissionDescription(requestCode: Int) {
        // Posted to the UI thread so callers on any thread can use it. An unknown request code
        // returns before any text or view is touched, so nothing is shown for it.
        runOnUiThread {
            val descBinding =
                permissionDescBinding
                    ?: BaseLayoutPermissionDescBinding.inflate(LayoutInflater.from(this), null, false)
                        .also { permissionDescBinding = it }
            // Codes 1001 and 1002 share one title, as do 1003 and 1004. Each description formats
            // the app name into its text.
            when (requestCode) {
                1002 -> {
                    descBinding.tvTitle.setText(StringRes.titlePermission1001)
                    val text =
                        getString(
                            StringRes.descPermission1002,
                            getString(StringRes.appName)
                        )
                    descBinding.tvDesc.text = text
                }

                1001 -> {
                    descBinding.tvTitle.setText(StringRes.titlePermission1001)
                    val text =
                        getString(StringRes.descPermission1001, getString(StringRes.appName))
                    descBinding.tvDesc.text = text
                }

                1003 -> {
                    descBinding.tvTitle.setText(StringRes.titlePermission1003)
                    val text =
                        getString(StringRes.descPermission1003, getString(StringRes.appName))
                    descBinding.tvDesc.text = text
                }

                1004 -> {
                    descBinding.tvTitle.setText(StringRes.titlePermission1003)
                    val text =
                        getString(StringRes.descPermission1004, getString(StringRes.appName))
                    descBinding.tvDesc.text = text
                }

                1007 -> {
                    descBinding.tvTitle.setText(StringRes.titlePermission1007)
                    val text =
                        getString(StringRes.descPermission1007, getString(StringRes.appName))
                    descBinding.tvDesc.text = text
                }

                else -> {
                    return@runOnUiThread
                }
            }

            val decorView = window.decorView
            val binderRoot = descBinding.root
            // If the decor view is not a ViewGroup, the overlay is never attached or shown.
            if (decorView is ViewGroup) {
                // indexOfChild stops the reused overlay from being added twice. It is appended as
                // the last child, so it draws over the existing content at full width.
                if (decorView.indexOfChild(binderRoot) == -1) {
                    decorView.addView(
                        binderRoot,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
                binderRoot.setVisible(true)
            }
        }
    }

    @Suppress(
        "KotlinConstantConditions"
    )
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hides the overlay whatever the outcome of the request.
        postHidePermissionDescription()
        // Only the first entry decides. A request for several permissions counts as granted when
        // the first one is, and an empty result, which Android reports for an interrupted request,
        // counts as denied.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grantedCallback?.invoke()
            grantedCallback = null
        } else {
            deniedCallback?.invoke()
            deniedCallback = null
            when (requestCode) {
                1001 -> {
                    WelderexAppUiApi.showToast(StringRes.toastPermissionDenied1001)
                }

                1003 -> {
                    WelderexAppUiApi.showToast(StringRes.toastPermissionDenied1003)
                }
                else -> {
                    WelderexAppUiApi.showToast(StringRes.toastPermissionDenied)
                }
            }
            // With no permission name there is nothing to check a rationale for, so the settings
            // redirect and the refusal log are both skipped.
            if (permissions.isEmpty()) {
                return
            }

            // Only phones and tablets get the redirect. On them, a false rationale answer for the
            // first permission sends the user to PermissionSettings; Android also gives that
            // answer after the user has chosen not to be asked again.
            when (WelderexAppUiApi.getDeviceType()) {
                AppDeviceType.DEVICE_TYPE_PHONE.value, AppDeviceType.DEVICE_TYPE_TABLET.value -> {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permissions[0]
                        )
                    ) {
                        PermissionSettings.openPermissionSettings(this)
                    }
                }
            }

            WelderexLogApi.uLog("onRefuse permission: ${permissions.contentToString()}")
        }
    }

    /**
     * Keeps the overlay attached and only hides it, so the next postShowPermissionDescription
     * reuses the same view.
     */
    fun postHidePermissionDescription() {
        runOnUiThread {
            permissionDescBinding?.root?.let {
                it.setVisible(false)
            }
        }
    }

    /**
     * Acts only when floating players are supported and background play mode is active. If either
     * stored coordinate from AppHub.hub is positive, both are copied onto the view; otherwise its
     * current x and y stay. applyPosition runs in both cases, and any failure is logged rather
     * than thrown out of onResume.
     */
    private fun relocationFloatingMediaView() {
        if (!isFloatingPlayerSupported()) {
            WelderexLogApi.dLog(getTag() + "->relocationFloatingMediaView() isSupportsFloatingPlayer=false")
            return
        }
        if (AppMediaClient.getInstance().playMode != MediaPlayMode.MEDIA_PLAY_MODE_BACKGROUND) {
            WelderexLogApi.dLog(getTag() + "->relocationFloatingMediaView() appMediaPlayMode not MEDIA_PLAY_MODE_BACKGROUND")
            return
        }
        floatingMediaView?.let {
            WelderexLogApi.error(getTag(), "relocationFloatingMediaView()")
            runCatching {
                if (AppHub.hub.getScaleX() > 0 || AppHub.hub.getScaleY() > 0) {
                    it.x = AppHub.hub.getScaleX()
                    it.y = AppHub.hub.getScaleY()
                }
                it.applyPosition()
            }.onFailure {
                WelderexLogApi.exception(getTag(), it)
            }
        }
    }

    private fun showFloatingMediaPlayView() {
        // Each early return leaves floatingMediaView null. The protocol must be agreed, floating
        // views must be supported by the environment and by this activity, background play mode
        // must be active, and the intent action must differ from action.dict.lesson.media.play.
        if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
            WelderexLogApi.dLog(getTag() + "->isAgreeWelderexProtocol(false)")
            return
        }
        if (!WelderexAppEnvApi.isSupportFloatingMediaPlayView) {
            WelderexLogApi.dLog(getTag() + "->isSupportFloatingMediaPlayView(false)")
            return
        }
        if (!isFloatingPlayerSupported()) {
            WelderexLogApi.dLog(getTag() + "->isSupportsFloatingPlayer(false)")
            return
        }
        if (AppMediaClient.getInstance().playMode != MediaPlayMode.MEDIA_PLAY_MODE_BACKGROUND) {
            WelderexLogApi.dLog(getTag() + "->showFloatingMediaPlayView() appMediaPlayMode not MEDIA_PLAY_MODE_BACKGROUND")
            return
        }
        val intentAction = intent.action
        if (intentAction == "action.dict.lesson.media.play") {
            return
        }
        if (floatingMediaView == null) {
            floatingMediaView = MediaFloatingView(this)
        }
        val decorView = window.decorView
        if (decorView is ViewGroup) {
            decorView.addView(floatingMediaView)
        }
        // Starts hidden after being attached; visibility changes come from the view's own methods,
        // not from this class.
        floatingMediaView?.let {
            it.setVisible(false)
        }
    }

    /**
     * Every key, touch or trackball event delivered to the activity schedules the floating view's
     * auto-hide again.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        floatingMediaView?.let {
            it.scheduleAutoHide()
        }
    }
}

/**
 * Forwards each broadcast with the matching action and a non-empty mini_pro_resp_event extra to
 * callback. Another action, or a missing or empty extra, is ignored.
 */
class MiniProRespReceiver : BroadcastReceiver() {
    var callback: ((reason: String) -> Unit)? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // Reads the callback once into a local, so the same reference is checked and invoked
            // for this broadcast.
            val callbackBak = callback
            if (it.action == AppBaseConstant.miniProRespAction) {
                val content = it.getStringExtra("mini_pro_resp_event")
                if (!content.isNullOrEmpty()) {
                    callbackBak?.let {
                        it.invoke(content)
                    }
                }
            }
        }
    }
}
