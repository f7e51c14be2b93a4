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
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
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
abstract class AppBaseBottomSheetDialogFragment : BottomSheetDialogFragment(), CoroutineScope {

    /**
     * One Job serves the whole instance. After onDestroyView cancels it, new launches on this
     * scope are cancelled at once.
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
     * Holds width, height and dimAmount. Null means MATCH_PARENT width, WRAP_CONTENT height and
     * 0.7 dim.
     */
    abstract val windowSize: Triple<Int, Int, Float>?
    abstract fun initViews()
    abstract fun initData()

    /**
     * Exceptions from show are logged and swallowed, and the dialog is then simply not shown.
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
        // A layout id of zero or less returns no view. rootView stays uninitialised, and
        // onViewCreated, with initViews and initData, does not run.
        if (initLayout() > 0) {
            rootView = inflater.inflate(initLayout(), container, false)
            return rootView
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Window setup runs after initViews and before initData. Gravity is CENTER even for this
        // bottom sheet.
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
            // Reassigning attributes pushes the edited params to the window.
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
        // dismissCallback is kept, so it runs on every dismiss.
        dismissCallback?.invoke()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result decides, and an empty result counts as denial. Only the callback
        // that fires is cleared, so it runs once per request.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            deniedCallback?.invoke()
            deniedCallback = null
            // Request codes 1001 and 1003 get their own toast. Any other code gets the generic
            // one.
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
            // On phones and tablets, a denial with no rationale to show means the system will not
            // prompt again, so the settings screen is opened.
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
