package com.welderex.framework.base

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.constant.AppDeviceType
import com.welderex.log.api.WelderexLogApi
import welderex.hub.AppStyles
import welderex.hub.PermissionSettings
import welderex.hub.StringRes
import java.util.Arrays
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Coroutines launched on this scope run on Main under one Job that onDestroyView cancels.
 */
abstract class AppBaseDialogFragment : DialogFragment(), CoroutineScope {

    /**
     * The same Job lasts for the whole instance. Once onDestroyView cancels it, later launches on
     * this scope are cancelled immediately.
     */
    private val job by lazy { Job() }
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job
    val TAG by lazy {
        this.javaClass.simpleName
    }

    lateinit var rootView: View
    var grantedCallback: (() -> Unit)? = null
    var deniedCallback: (() -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    abstract fun initLayout(): Int
    /**
     * Holds width, height and dimAmount. Null falls back to MATCH_PARENT width, WRAP_CONTENT
     * height and 0.7 dim.
     */
    abstract val windowSize: Triple<Int, Int, Float>?
    abstract fun initViews()
    abstract fun initData()

    /**
     * Exceptions from show are logged and not rethrown, and the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WelderexLogApi.info(TAG, "onCreate()")
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of zero or less returns null. rootView then stays uninitialised, and
        // onViewCreated, initViews and initData are skipped.
        if (initLayout() > 0) {
            rootView = inflater.inflate(initLayout(), container, false)
            return rootView
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Window setup comes after initViews and before initData.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setWindowAnimations(AppStyles.DIALOG_STYLE)
            val lp = attributes
            lp.gravity = Gravity.CENTER
            windowSize?.also {
                lp.width = it.first
                lp.height = it.second
                lp.dimAmount = it.third
            } ?: run {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.dimAmount = 0.7f
            }
            // The edited params take effect on the window only through this reassignment.
            attributes = lp
        }
        initData()
    }

    override fun onResume() {
        super.onResume()
        WelderexLogApi.nLog("$TAG onResume()")
    }

    override fun onStart() {
        super.onStart()
        WelderexLogApi.info(TAG, "onStart()")
    }

    override fun onPause() {
        super.onPause()
        WelderexLogApi.info(TAG, "onPause()")
    }

    override fun onStop() {
        super.onStop()
        WelderexLogApi.info(TAG, "onStop()")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job.cancel()
        WelderexLogApi.nLog("$TAG onDestroyView()")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        WelderexLogApi.error(TAG, "onDismiss(dialog)")
        // dismissCallback is not cleared and fires on every dismiss.
        dismissCallback?.invoke()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0] is checked, and an empty array is a denial. Only the callback
        // invoked is cleared, so it fires once per request.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            deniedCallback?.invoke()
            deniedCallback = null
            // Request codes 1001 and 1003 show specific tips. All other codes show the generic
            // tip.
            when (requestCode) {
                1001 -> {
                    WelderexAppUiApi.showToast(StringRes.permission_denied_tip_1001)
                }

                1003 -> {
                    WelderexAppUiApi.showToast(StringRes.permission_denied_tip_1003)
                }

                else -> {
                    WelderexAppUiApi.showToast(StringRes.permission_denied_tip)
                }
            }
            if (permissions.isEmpty()) {
                return
            }
            // On phones and tablets, a denial where no rationale should be shown means the system
            // will not ask again, so the settings screen is opened.
            if ((WelderexAppUiApi.getDeviceType() == AppDeviceType.DEVICE_TYPE_PHONE.value()
                        || WelderexAppUiApi.getDeviceType() == AppDeviceType.DEVICE_TYPE_TABLET.value())
                && !shouldShowRequestPermissionRationale(permissions[0])
            ) {
                PermissionSettings.openPermissionSettings(context)
            }
            WelderexLogApi.uLog("onRefuse permission: ${Arrays.toString(permissions)}")
        } else {
            grantedCallback?.invoke()
            grantedCallback = null
        }
    }
}
