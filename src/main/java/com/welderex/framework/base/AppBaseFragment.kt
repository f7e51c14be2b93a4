/*
 * Base fragment that inflates the layout returned by getLayoutId and gives subclasses a coroutine
 * scope on the main thread. On the first view creation it runs onViewReady and then initViews;
 * later view creations run only onViewReady. Permission results go to one-shot granted or denied
 * callbacks, and a denial shows a toast and may open system settings. Each onResume refreshes
 * promotions, with a full reload at most once per interval. onStop reports how long the page
 * stayed on screen. Subclasses place child fragments through showPage and addFragment.
 */
package com.welderex.framework.base

import welderex.hub.OperationAdDao
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.constant.AppDeviceType
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi
import welderex.hub.EventTracker
import welderex.hub.PermissionSettings
import welderex.hub.PromotionManager
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import welderex.hub.setVisible
import java.util.Arrays
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

abstract class AppBaseFragment : Fragment(), CoroutineScope, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Parent of every coroutine launched on this fragment's own scope; its children are cancelled
     * in onDestroyView.
     */
    private val jobLazy: CompletableJob by lazy { Job() }

    /**
     * Launches without an explicit dispatcher run on the main thread. Because onDestroyView
     * cancels only the children of jobLazy, the job stays active and launches after the view is
     * recreated still work.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + jobLazy

    /**
     * One-shot callbacks that onRequestPermissionsResult clears once they fire. Only the branch
     * that ran is cleared: after a grant, deniedCallback stays set for the next request.
     */
    private var grantedCallback: (() -> Unit)? = null
    private var deniedCallback: (() -> Unit)? = null

    /**
     * Lives on the fragment instance, not the view, so initViews runs once even when the view is
     * destroyed and recreated.
     */
    private var initialized = false
    /**
     * Set by onCreateView; onViewCreated calls the subclass hooks only when this is true.
     */
    private var hasLayoutRes = false

    private val tagLazy by lazy { javaClass.simpleName }

    /**
     * Starts at 0, so the first refreshPromotion is always a full reload because the elapsed time
     * exceeds the interval.
     */
    private var lastPromotionTime: Long = 0L

    private var promotionBinder: (View.(AppPromotionInfo) -> Unit)? = null
    private var promotionBannerContainer: ViewGroup? = null
    private var promotionPopupContainer: ViewGroup? = null
    private var promotionPageContainer: ViewGroup? = null

    /**
     * Shown or hidden on each resume according to PromotionManager.hasNewNotificationBarPromotion,
     * and passed as the new-promotion indicator on a full reload.
     */
    private var promotionBannerView: View? = null
    private var promotionPopupView: View? = null

    /**
     * The login uid seen at the last partial refresh on resume. It starts null, so a logged-in
     * user with uid "abc" differs on that first check and clears the OperationAdDao cache.
     */
    private var userUid: String? = null

    private var pageName: String? = null

    private val promotionIntervalMs = 1_800_000L // 广告刷新间隔：30分钟

    /**
     * Stays 0 until the first onResume; onStop skips reporting while it is 0.
     */
    private var resumeTime: Long = 0L

//-- properties --------------------------------------------------------------

    fun getPageName(): String? {
        return pageName
    }

    val logTag: String
        get() = tagLazy

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun onViewReady()

//-- inherited functions -----------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)

        WelderexLogApi.nLog("[LIFECYCLE]=${javaClass.simpleName} --> onAttach(${activity?.javaClass?.simpleName})")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        WelderexLogApi.nLog("[LIFECYCLE]=${javaClass.simpleName} --> onCreateView()")

        val layoutRes = getLayoutId()

        // A positive id is inflated without attaching to the container. Any other value falls back
        // to Fragment's default, and hasLayoutRes=false stops onViewReady and initViews from
        // running.
        return if (layoutRes > 0) {
            hasLayoutRes = true

            inflater.inflate(layoutRes, container, false)
        } else {
            hasLayoutRes = false
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDestroyView() {
        WelderexLogApi.nLog("[LIFECYCLE]=${javaClass.simpleName} --> onDestroyView()")

        jobLazy.cancelChildren()

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        WelderexLogApi.nLog("[LIFECYCLE]=${javaClass.simpleName} --> onDetach(${activity?.javaClass?.simpleName})")
    }

    override fun onPause() {
        super.onPause()

        WelderexLogApi.debug(logTag, "onPause()")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        (activity as? AppDispatcherActivity)?.postHidePermissionDescription()

        // Only the first result decides the outcome. For a request with results [GRANTED, DENIED],
        // the granted callback runs.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            grantedCallback?.invoke()

            grantedCallback = null

        } else {

            deniedCallback?.invoke()

            deniedCallback = null

            when (requestCode) {
                1001 -> {
                    WelderexAppUiApi.showToast(StringRes.permission_denied_request_1001)
                }

                1003 -> {
                    WelderexAppUiApi.showToast(StringRes.permission_denied_request_1003)
                }

                else -> {
                    WelderexAppUiApi.showToast(StringRes.permission_denied)
                }
            }

            // An empty permissions array stops here, before the settings check and the log line.
            if (permissions.isEmpty()) {
                return
            }

            // On phones and tablets, a denial where the rationale check for the first permission
            // returns false sends the user to system settings, since the dialog will not be shown
            // again.
            if ((WelderexAppUiApi.getDeviceType() == AppDeviceType.DEVICE_TYPE_PHONE.value || WelderexAppUiApi.getDeviceType() == AppDeviceType.DEVICE_TYPE_TABLET.value) && !shouldShowRequestPermissionRationale(
                    permissions[0]
                )
            ) {
                PermissionSettings.openPermissionSettings(context)
            }

            WelderexLogApi.uLog("onRefuse permission: ${Arrays.toString(permissions)}")
        }
    }

    override fun onResume() {
        super.onResume()

        WelderexLogApi.debug(logTag, "onResume()")

        resumeTime = System.currentTimeMillis()

        refreshPromotion(true)
    }

    override fun onStop() {
        super.onStop()

        // Reports only when this fragment has its own page name that differs from the hosting
        // activity's page name.
        if (pageName.isNullOrEmpty().not() && pageName != (activity as? AppDispatcherActivity)?.pageName) {
            launch(Dispatchers.IO) {
                // Seconds are rounded up, so a stay of 1500 ms gives ceil(1.5)=2 and the event
                // "<pageName>_2".
                val time = System.currentTimeMillis() - resumeTime
                if (time > 0 && resumeTime > 0) {
                    // 上报页面停留时长
                    EventTracker.getInstance().onEvent(getPageName() + "_" + ceil(time / 1000.0).toInt())
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewReady runs on every view creation; initViews runs after it, and only the first
        // time.
        if (hasLayoutRes) {
            onViewReady()

            if (initialized.not()) {
                initViews()
                initialized = true
            }
        }
    }

//-- inner functions ---------------------------------------------------------

    private fun promotionHandler(): ((View?, AppPromotionInfo) -> Unit)? =
        promotionBinder?.let { binder -> { view, info -> view?.binder(info) } }

    /**
     * Refreshes promotions in one of two ways. If at least promotionIntervalMs has passed, it
     * reloads all promotion views. Otherwise it refreshes them, on resume through
     * showPromotionRelatedViews and otherwise area by area. All work is launched on the hosting
     * AppDispatcherActivity's scope on IO, so nothing runs if the activity is of another type.
     */
    private fun refreshPromotion(isResume: Boolean) {
        // Returns early when no binder and no container has been set.
        if (promotionBinder == null && promotionBannerContainer == null && promotionPopupContainer == null && promotionPageContainer == null) {
            WelderexLogApi.debug(logTag, "current page bindAppPromotionView() not called!")
            return
        }

        if (isResume) {
            promotionBannerView?.let { it.setVisible(PromotionManager.hasNewNotificationBarPromotion()) }
        }

        // 超过刷新间隔时重新加载全部广告，否则只刷新已有的广告
        if (abs(System.currentTimeMillis() - lastPromotionTime) >= promotionIntervalMs) {
            // Stamped before the launch, so a second call within the interval takes the partial
            // branch. abs() also forces a reload when the clock moves backwards by at least the
            // interval.
            lastPromotionTime = System.currentTimeMillis()

            (activity as? AppDispatcherActivity)?.let { dispatcher ->
                dispatcher.launch(Dispatchers.IO) {
                    PromotionManager.showPromotionRelatedViews(
                        dispatcher,
                        promotionHandler(),
                        floatingPromotionContainer = promotionPageContainer,
                        notificationBarPromotionContainer = promotionBannerContainer,
                        newPromotionIndicator = promotionBannerView,
                    )
                }
            }
        } else {
            (activity as? AppDispatcherActivity)?.let { dispatcher ->
                dispatcher.launch(Dispatchers.IO) {
                    // On resume within the interval, a change of logged-in user clears the cached
                    // ads before they are shown again.
                    if (isResume) {
                        val currentUid = WelderexAppAccountApi.getCurrentLoginUserUid()
                        if (userUid != currentUid) {
                            OperationAdDao.clearAll()
                            userUid = currentUid
                        }
                        PromotionManager.showPromotionRelatedViews(dispatcher, promotionHandler())
                    } else {
                        PromotionManager.showNotificationBarPromotions(dispatcher, promotionBannerContainer, promotionHandler())
                        PromotionManager.showAppHomePromotions(dispatcher, promotionHandler())
                        // Floating promotions are refreshed only when a page container is set.
                        promotionPageContainer?.let { PromotionManager.showFloatingPromotions(dispatcher, it, promotionHandler()) }
                    }
                }
            }
        }
    }

    fun showPage(
        containerId: Int,
        fragment: Fragment?,
        addToStack: Boolean = false,
        transformations: (FragmentTransaction.() -> Unit)? = null,
    ) {
        // 先在 fragment 自身的视图中查找容器，找不到再到 activity 中查找
        val container = try {
            // Looks in this fragment's view first, then in the activity. If requireActivity throws
            // because the fragment is detached, the error is logged and a null container is passed
            // on.
            view?.findViewById<ViewGroup>(containerId) ?: requireActivity().findViewById<ViewGroup>(containerId)
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
            null
        }

        WelderexAppUiApi.switchFragment(
            childFragmentManager,
            container,
            fragment,
            null,
            addToStack,
            transformations,
        )
    }

    fun addFragment(containerId: Int, fragment: Fragment?) {
        WelderexAppUiApi.addFragment(
            childFragmentManager,
            containerId,
            fragment,
            null,
        )
    }

    /**
     * Must be set before the request, because it fires once and is then cleared.
     */
    fun setOnPermissionDenied(callback: (() -> Unit)?) {
        deniedCallback = callback
    }

    fun setOnPermissionGranted(callback: (() -> Unit)?) {
        grantedCallback = callback
    }
}
