/*
 * Gathers window and system-bar helpers for activities: measuring the status and navigation bars,
 * setting their colours and flags, switching to full screen, and converting between dp, sp and px.
 * Every function is stateless and lives in the companion. Most of them quietly return or fall back
 * to a default when the activity or context is null.
 */
package welderex.hub

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.welderex.framework.base.AppBaseActivity.ThemeStyle
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import kotlinx.coroutines.launch

class StatusBarUtils {

    companion object {
        private val tag : String by lazy {
            StatusBarUtils::class.java.simpleName
        }

        /**
         * 是否有底部菜单栏
         *
         * @param activity 当前界面
         * @return true 有
         */
        private fun hasSoftNavigationBar(activity: Activity?): Boolean {
            // Starts from the framework's config_showNavigationBar boolean. A qemu.hw.mainkeys
            // system property of "1" or "0" then overrides it.
            var hasSoftNavigationBar = false
            val resources = activity?.resources
            val identifier = resources?.getIdentifier(
                "config_showNavigationBar", "bool", "android"
            ) ?: 0
            if (identifier > 0 && resources != null && resources.getBoolean(identifier)) {
                hasSoftNavigationBar = true
            }
            // SystemProperties is read by reflection. Any failure is swallowed, which leaves the
            // resource-based answer in place.
            try {
                val c = Class.forName("android.os.SystemProperties")
                val m = c.getMethod("get", String::class.java)
                val s = m.invoke(c, "qemu.hw.mainkeys") as String
                if ("1" == s) {
                    hasSoftNavigationBar = false
                } else if ("0" == s) {
                    hasSoftNavigationBar = true
                }
            } catch (e: Exception) {
            }
            return hasSoftNavigationBar
        }

        /**
         * 获取底部虚拟菜单栏高度,没有返回0
         *
         * @param activity 当前界面
         * @return 高度
         */
        fun getNavigationBarHeight(activity: Activity?): Int {
            val resources = activity?.resources
            val realHeight =
                resources?.getIdentifier("navigation_bar_height", "dimen", "android") ?: 0
            // Returns 0 when the navigation_bar_height dimen is absent or the device is judged to
            // have no soft navigation bar.
            return if (realHeight > 0 && hasSoftNavigationBar(activity)) {
                resources?.getDimensionPixelSize(realHeight) ?: 0
            } else {
                0
            }
        }

        /**
         * 获取状态栏高度
         *
         * @param context Context
         * @return 状态栏高度
         */
        fun getStatusBarHeight(context: Context?): Int {
            val resources = context?.resources
            val realHeight = resources?.getIdentifier("status_bar_height", "dimen", "android")
            // Falls back to 40 only when the context or its resources are null.
            return resources?.getDimensionPixelSize(realHeight ?: 0) ?: 40
        }

        /***
         * 获取StatusBarView
         * @param activity 需要获取StatusBar的Activity
         */
        fun getStatusBarView(activity: Activity?): View? {
            val statusBarBackgroundId = activity?.resources?.getIdentifier("statusBarBackground", "id", "android")
            try {
                // When the id lookup yields null, the elvis returns null from the function before
                // findViewById is called.
                return activity?.window?.findViewById(statusBarBackgroundId ?: return null)
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            return null
        }

        /**
         * 清除全屏标志
         * @param activity
         */
        fun clearTranslucentFlag(activity: Activity?) {
            if (activity == null) return
            val window = activity.window
            val params = window.attributes
            // Masks out only the FLAG_FULLSCREEN bit and keeps the other window flags. The
            // attributes must then be reassigned for the change to take effect.
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = params
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        /**
         * 导航栏色条
         */
        fun setNavigationBarColor(activity: Activity?, color: Int) {
            activity ?: return
            val window = activity.window
            window.navigationBarColor = color
        }

        @ColorInt
        fun setStatusBarColor(activity: Activity?, @ColorInt color: Int) {
            WelderexLogApi.error(tag, "setStatusBarColor() color=$color")

            activity ?: return
            with(activity.window) {
                // The window has to draw system bar backgrounds itself for the statusBarColor
                // assignment to show.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = color
            }
        }

        /**
         * 设置透明状态栏
         */
        fun applyTransparentStatusBar(activity: AppDispatcherActivity?) {
            // Runs inside a coroutine launched on the activity, so the window change happens when
            // that coroutine runs, not before this call returns.
            activity?.launch {
                try {
                    activity.window?.run {
                        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                        statusBarColor = Color.TRANSPARENT // 设置为透明
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(tag, e)
                }
            }
        }

        /**
         * 设置状态栏模式
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        fun setStatusBarStyle(activity: Activity?, isDarkFont: Boolean, themeStyle: ThemeStyle) {
            activity ?: return
            // Compose-styled screens are left untouched.
            if (themeStyle == ThemeStyle.STYLE_COMPOSE) {
                return
            }
            //获取window对象
            val window = activity.window
            var statusBarStyle = 0
            if (isDarkFont) {
                statusBarStyle = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            // The light-status-bar flag, which gives dark icons, is set when isDarkFont is true,
            // or on API 23+ with STYLE_LIGHT_THEME. For example, isDarkFont false with a light
            // theme on API 23 still gets dark icons. Assigning systemUiVisibility replaces every
            // flag it held before.
            window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && themeStyle == ThemeStyle.STYLE_LIGHT_THEME) {
                statusBarStyle or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 设置背景为浅色时状态栏显示深色 图标/文字
            } else {
                statusBarStyle
            }
        }

        fun setFullScreen(activity: Activity?) {
            activity ?: return
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // Overwrites every earlier systemUiVisibility flag, including any light-status-bar
            // flag from setStatusBarStyle.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        /**
         * dip转为PX
         */
        fun dpToPx(context: Context?, dpValue: Float): Int {
            // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
            // 27.5 + 0.5 = 28.
            val fontScale = context?.resources?.displayMetrics?.density ?: 1f
            return (dpValue * fontScale + 0.5f).toInt()
        }

        /**
         * px转为DP
         */
        fun pxToDp(context: Context?, pxValue: Float): Int {
            val fontScale = context?.resources?.displayMetrics?.density ?: 1f
            // For example, 28px at density 2.75 gives 10.18 + 0.5, which truncates to 10dp. A null
            // context treats the density as 1.
            return (pxValue / fontScale + 0.5f).toInt()
        }

        /**
         * px转为Sp
         */
        fun pxToSp(context: Context?, pxValue: Float): Float {
            val fontScale = context?.resources?.displayMetrics?.scaledDensity ?: 1f
            // Adding 0.5 before truncating rounds to nearest: 30px at scaledDensity 2 returns 15.
            return ((pxValue) / fontScale + 0.5f).toInt().toFloat()
        }

        /**
         * sp转为PX
         */
        fun spToPx(context: Context?, spValue: Float): Int {
            // Uses scaledDensity so the user's font scale is included: 14sp at 3.0 gives 42.5,
            // which truncates to 42px.
            val fontScale = context?.resources?.displayMetrics?.scaledDensity ?: 1f
            return (spValue * fontScale + 0.5f).toInt()
        }
    }
}
