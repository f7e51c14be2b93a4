/*
 * Base for the app's activities. It overrides the base context's configuration, inflates a layout
 * and runs the subclass's initViews() and then initData(), and reapplies the status bar style on
 * focus. It also owns one reusable loading dialog, which is created by showLoadingDialog, reused
 * for later messages, dismissed in onPause and dropped in onDestroy. Subclasses steer it through
 * supportViewBinding, themeStyle, lightStatusBar and skipConfigOverride, each of which must be set
 * before the callback that reads it.
 */
package com.welderex.framework.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.welderex.framework.ui.dialog.BaseLoadingDialog
import com.welderex.log.api.WelderexLogApi
import cn.telleto.android.digitize.wys_modern_german.R.style as AppStyles
import welderex.hub.StatusBarUtils

abstract class AppBaseActivity : AppDispatcherActivity() {
    /**
     * Passed together with lightStatusBar to StatusBarUtils each time the window gains focus.
     */
    enum class ThemeStyle {
        // 浅色 ( 指主题背景是浅色 )
        STYLE_LIGHT_THEME,
        // 深色 ( 指主题背景是深色 )
        STYLE_DARK_THEME,
        STYLE_COMPOSE,
    }

    var supportViewBinding = false

    var themeStyle = ThemeStyle.STYLE_LIGHT_THEME

    abstract fun getLayoutId(): Int

    // true 相当于 android:windowLightStatusBar="true"，即状态栏字体是深色
    // false 相当于 android:windowLightStatusBar="false"，即状态栏字体是浅色
    protected var lightStatusBar = false

    /**
     * Read in attachBaseContext, which runs before onCreate. A subclass must therefore set it in
     * its constructor or in a property initializer for it to take effect.
     */
    protected var skipConfigOverride = false

    protected var loadingDialog: BaseLoadingDialog? = null

    abstract fun initViews()

    abstract fun initData()

    /**
     * When dismiss succeeds, the dialog object is kept for reuse. The reference is cleared only
     * when dismiss throws, so the next show builds a fresh dialog.
     */
    fun dismissLoadingDialog() {
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            WelderexLogApi.exception(getTag(), e)
            loadingDialog = null
        }
    }

    /**
     * An empty message returns null and leaves any dialog that is showing alone. Otherwise the
     * current dialog is dismissed and then reused with the new text. The cancelable flag only
     * takes effect when a new dialog is built.
     */
    fun showLoadingDialog(
        message: String,
        cancelable: Boolean
    ): BaseLoadingDialog? {
        if (message.isNotEmpty()) {
            dismissLoadingDialog()
            val dialog = loadingDialog
            if (dialog == null) {
                loadingDialog = BaseLoadingDialog(this@AppBaseActivity, AppStyles.DIALOG_STYLE, cancelable, message)
            } else {
                dialog.setMessage(message)
            }
            loadingDialog?.show()
            return loadingDialog
        }
        return null
    }

    fun showLoadingDialog(
        messageId: Int,
        cancelable: Boolean
    ): BaseLoadingDialog? {
        if (messageId > 0) {
            return showLoadingDialog(getString(messageId), cancelable)
        }
        return null
    }

    override fun attachBaseContext(newBase: Context?) {
        if (skipConfigOverride) {
            super.attachBaseContext(newBase)
            return
        }
        try {
            val displayMetrics = newBase?.resources?.displayMetrics
            // setToDefaults() resets the whole configuration, and only densityDpi is copied back
            // from the incoming resources, so the rest of newBase's settings are replaced by
            // defaults. If this throws, the unchanged context is attached instead.
            super.attachBaseContext(newBase?.createConfigurationContext(Configuration().apply {
                setToDefaults()

                displayMetrics?.let {
                    densityDpi = it.densityDpi
                }
            }))
        } catch (e: Exception) {
            WelderexLogApi.exception(getTag(), e)
            super.attachBaseContext(newBase)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            StatusBarUtils.setStatusBarStyle(this, lightStatusBar, themeStyle)
        }
    }

    /**
     * 备注:
     * 未使用 ViewBinding 时按 layoutId 设置布局，
     * initData() 在 initViews() 之后调用
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WelderexLogApi.debug(getTag(), "isSupportViewBinding=" + supportViewBinding)

        // With view binding, or when getLayoutId() is zero or less, neither initViews() nor
        // initData() is called here. The subclass must then set its content and call both itself.
        if (!supportViewBinding) {
            getLayoutId().takeIf { it > 0 }?.let {
                setContentView(it)

                initViews()
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        loadingDialog = null
    }

    override fun onPause() {
        super.onPause()

        dismissLoadingDialog()
    }
}
