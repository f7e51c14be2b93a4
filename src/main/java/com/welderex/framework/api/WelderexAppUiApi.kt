/*
 * Gathers the app's UI helpers as static functions on one companion object. They cover
 * device-class checks, screen metrics and density rescaling, adding, removing, switching and
 * looking up fragments, toasts, snackbars and dialogs. A long tail of image, QR code and
 * system-bar calls pass straight to ImageUtils, ImageUtils2 and StatusBarUtils. Many helpers read
 * resources through AppBaseApplication.application instead of a passed-in context. All device-type
 * checks go through getDeviceType, and showToast reuses them to size its text. Fragment lookups
 * match a fragment's view parent against a container ViewGroup, the same test switchFragment uses
 * to find what it must hide, and most failures are logged and turned into a null or no-op result.
 */
package com.welderex.framework.api

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.snackbar.Snackbar
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.constant.AppDeviceType
import com.welderex.framework.ui.dialog.BaseLoadingDialog
import com.welderex.log.api.WelderexLogApi
import cn.telleto.android.digitize.wys_modern_german.R.color as AppColors
import cn.telleto.android.digitize.wys_modern_german.R.style as AppStyles
import welderex.hub.CacheKey
import welderex.hub.DialogHelper
import welderex.hub.ImageUtils
import welderex.hub.ImageUtils2
import welderex.hub.StatusBarUtils

/**
 * Only a holder for the companion object; every helper is called as WelderexAppUiApi.name without
 * an instance.
 */
class WelderexAppUiApi {

    companion object {

        /**
         * Lazily resolved simple class name, used as the log tag by the fragment and lookup
         * helpers below.
         */
        private val TAG: String by lazy {
            WelderexAppUiApi::class.java.simpleName
        }

        fun getDeviceType(): String{
            // Re-read on every call through a CacheKey property delegate with the phone
            // device-type value as its second argument. The result is never memoised in this
            // class, so a changed stored value shows up on the next check.
            val deviceType: String by CacheKey("0065", AppDeviceType.DEVICE_TYPE_PHONE.value)
            return deviceType
        }

        /**
         * Each is* check below compares the stored string with one AppDeviceType value, so at most
         * one of the four can be true for a given stored value.
         */
        fun isPhoneDevice(): Boolean{
            return getDeviceType().equals(AppDeviceType.DEVICE_TYPE_PHONE.value)
        }

        fun isPenDevice(): Boolean{
            return getDeviceType().equals(AppDeviceType.DEVICE_TYPE_PEN.value)
        }

        fun isWearDevice(): Boolean{
            return getDeviceType().equals(AppDeviceType.DEVICE_TYPE_WEAR.value)
        }

        fun isInkScreenDevice(): Boolean{
            return getDeviceType().equals(AppDeviceType.DEVICE_TYPE_INK_SCREEN.value)
        }

        /**
         * Uses the configuration's screen size bucket, not the stored device type, so it can be
         * true together with any of the checks above.
         */
        fun isTabletDevice(): Boolean {
            // Masking with SCREENLAYOUT_SIZE_MASK strips the other screenLayout bits. Comparing
            // with SCREENLAYOUT_SIZE_LARGE then accepts both the large and the xlarge buckets.
            val screenSize = AppBaseApplication.application.resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK
            return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        /**
         * Treats a large-screen device whose display is close to square as a folding screen.
         */
        fun isFoldingScreenDevice(): Boolean{
            val displayMetrics = AppBaseApplication.application.resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels
            val screenWidth = displayMetrics.widthPixels
            val smallestWidth = minOf(screenHeight, screenWidth)
            val largestWidth = maxOf(screenHeight, screenWidth)
            // Long side over short side, so the result is the same in either orientation. A
            // 1800x2000 display gives 1.11, while 1768x2208 gives 1.249.
            val ratio = largestWidth.toFloat() / smallestWidth

            // Both conditions must hold: 1800x2000 on a large layout returns true. A ratio of
            // exactly 1.2 or more returns false, and so does any non-tablet.
            return isTabletDevice() and (ratio < 1.2f)
        }

        /**
         * Resolves a colour resource against the application context, so themed activity
         * attributes play no part in the result.
         */
        fun getCompatColor(@ColorRes colorId: Int): Int{
            return ContextCompat.getColor(AppBaseApplication.application, colorId)
        }

        /**
         * Reads the orientation from the application's configuration rather than from a specific
         * activity.
         */
        fun isScreenLandscape(): Boolean{
            val configuration = AppBaseApplication.application.resources.configuration
            return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }

        /**
         * Reports the default display's height, in pixels or, when isDp is true, in dp.
         */
        fun getScreenHeight(context: Context, isDp: Boolean): Int {
            // The safe cast together with the null-safe calls below means a missing WindowManager
            // leaves metrics unfilled instead of throwing.
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val metrics = DisplayMetrics()
            // A freshly constructed DisplayMetrics keeps zero fields until getMetrics fills it.
            manager?.defaultDisplay?.getMetrics(metrics)
            val heightPixels = metrics.heightPixels
            if (!isDp) return heightPixels
            // The pixel count is divided by the density as a Float and then truncated. For
            // example, 1920 px at density 2.625 gives 731.4, returned as 731 dp.
            return (heightPixels / metrics.density).toInt()
        }

        /**
         * Same steps as getScreenHeight, applied to widthPixels.
         */
        fun getScreenWidth(context: Context, isDp: Boolean): Int {
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val metrics = DisplayMetrics()
            manager?.defaultDisplay?.getMetrics(metrics)
            val widthPixels = metrics.widthPixels
            if (!isDp) return widthPixels
            return (widthPixels / metrics.density).toInt()
        }

        /**
         * 缩放屏幕显示比例
         */
        fun scaleScreenDisplay(activity: Activity?, scaleScreenRatio: Float, designScreenType: Int = 2){
            // A null activity makes the call a no-op. Nothing is changed, not even the application
            // metrics.
            if(activity == null) return
            // This is the application's live DisplayMetrics object, not a copy. The writes below
            // change density for every later resource lookup through the application context.
            val originalDisplayMetrics = AppBaseApplication.application.resources.displayMetrics
            val originalDensity = originalDisplayMetrics.density
            val originalScaledDensity = originalDisplayMetrics.scaledDensity
            val width = originalDisplayMetrics.widthPixels
            val realHeight = originalDisplayMetrics.heightPixels
            // 2: 以屏幕高度为基准
            val designWidth = if (designScreenType == 2) {
                realHeight
            } else {
                width
            }
            // Traced for a 1080x1920 screen, scaleScreenRatio 360 and type 2: 1920 / (360 * 1920 /
            // 1080) = 1920 / 640 = 3.0. With type 2 the height cancels, leaving width /
            // scaleScreenRatio.
            val targetDensity = designWidth.toFloat() / (scaleScreenRatio * realHeight / width)
            // Keeps the user's font-scale factor. If scaledDensity was 1.15 times density before,
            // it stays 1.15 times the new density, so 3.0 becomes 3.45.
            val targetScallDensity = (originalScaledDensity / originalDensity) * targetDensity
            // DENSITY_DEFAULT is 160, so a density of 3.0 gives a densityDpi of 480. toInt
            // truncates fractional results.
            val targetDensityDpi = targetDensity * DisplayMetrics.DENSITY_DEFAULT
            originalDisplayMetrics.density = targetDensity
            originalDisplayMetrics.scaledDensity = targetScallDensity
            originalDisplayMetrics.densityDpi = targetDensityDpi.toInt()
            WelderexLogApi.nLog("scaleScreenDisplay() targetDensity=$targetDensity targetScallDensity=$targetScallDensity targetDensityDpi=$targetDensityDpi")

            // Read back after the Int conversion, so the activity receives exactly the truncated
            // dpi written to the application metrics.
            val newDensityDpi = originalDisplayMetrics.densityDpi

            //---下面是处理activity的问题---
            val displayMetrics = activity.resources.displayMetrics
            // The activity's Resources keep their own DisplayMetrics. Without these three writes,
            // views inflated from the activity would still use the old density.
            displayMetrics.density = targetDensity
            displayMetrics.scaledDensity = targetScallDensity
            displayMetrics.densityDpi = newDensityDpi
        }

        /**
         * 添加fragment
         */
        fun addFragment(fragmentManager: FragmentManager, containerViewId: Int, fragment: Fragment?, fragmentTag: String?){
            // Skips a null fragment and one already added, since adding an added fragment a second
            // time would fail inside the transaction.
            if (fragment != null && !fragment.isAdded) {
                // Both a null tag and an empty tag fall back to the fragment's class name. A later
                // findFragmentByTag with that class name can therefore locate it.
                val tag = if (fragmentTag.isNullOrEmpty()) fragment.javaClass.name else fragmentTag
                WelderexLogApi.nLog("[fragment] ${Companion.TAG}->addFragment() id=$containerViewId fragmentTag=$tag")
                val transaction = fragmentManager.beginTransaction()
                // The commit is asynchronous and is allowed after the activity state is saved. The
                // fragment is not attached yet when this method returns.
                transaction.add(containerViewId, fragment, tag).commitAllowingStateLoss()
            }
        }
        /**
         * 移除fragment
         */
        fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment?){
            // Only an added fragment is removed. Null or detached fragments make the call a no-op,
            // and the removal is committed asynchronously like addFragment.
            if (fragment != null && fragment.isAdded) {
                WelderexLogApi.nLog("[fragment] ${TAG}->removeFragment() fragmentTag=${fragment.javaClass.name}")
                val transaction = fragmentManager.beginTransaction()
                transaction.remove(fragment).commitAllowingStateLoss()
            }
        }
        /**
         * activity切换fragment
         */
        fun switchFragment(fragmentManager: FragmentManager, containerView: ViewGroup?, targetFragment: Fragment?, fragmentTag: String?, isToBackStack: Boolean, block: (FragmentTransaction.() -> Unit)? = null){
            // Shows targetFragment in containerView and hides whichever fragment was visible
            // there. A null target or a null container is logged and ignored.
            if(targetFragment == null){
                WelderexLogApi.eLog("${Companion.TAG}->switchFragment() Target fragment is null")
                return
            }
            if (containerView == null) {
                WelderexLogApi.eLog("${TAG}->switchFragment() Container view not found")
                return
            }
            // Only a null tag falls back to the class name. An empty tag is used as given, unlike
            // in addFragment.
            val tag = fragmentTag ?: targetFragment.javaClass.name
            WelderexLogApi.nLog("[fragment] ${Companion.TAG}->switchFragment() id=${containerView.id} fragmentTag=$tag isToBackStack=$isToBackStack")
            try {
                // Find the currently visible fragment in the container
                var currentFragment: Fragment? = null
                // The visible fragment is the first one, in manager order, that is added and
                // visible and whose root view sits directly in containerView.
                for (fragment in fragmentManager.fragments) {
                    if (fragment.isAdded && fragment.isVisible && fragment.view?.parent == containerView) {
                        currentFragment = fragment
                        break
                    }
                }
                // If the target fragment is already visible, do nothing
                if (currentFragment === targetFragment) {
                    // Returning here means no transaction is created, so block is not run and
                    // nothing is pushed to the back stack.
                    WelderexLogApi.debug(Companion.TAG, "switchFragment() Target fragment is already visible: $tag")
                    return
                }
                val transaction = fragmentManager.beginTransaction()
                // Reordering is enabled so the manager may merge and reorder the hide/show/add
                // operations of this transaction before executing them.
                transaction.setReorderingAllowed(true)
                // Apply additional transaction configurations if provided
                block?.invoke(transaction)
                // Block has already been applied to the transaction at this point. Settings such
                // as custom animations therefore reach the hide and the show/add operations that
                // follow.
                currentFragment?.let {
                    transaction.hide(it)
                    WelderexLogApi.debug(Companion.TAG, "switchFragment() Hidden: ${it.javaClass.name}")
                }
                // Check if the fragment with the given tag exists
                val existingFragment = fragmentManager.findFragmentByTag(tag)
                // An existing tagged fragment is only shown when something was visible to hide.
                // With nothing visible, or no fragment under the tag, targetFragment is added
                // under the tag instead.
                if (currentFragment != null && existingFragment != null) {
                    transaction.show(existingFragment)
                    WelderexLogApi.debug(Companion.TAG, "switchFragment() Showed existing: $tag")
                } else {
                    transaction.add(containerView.id, targetFragment, tag)
                    WelderexLogApi.debug(Companion.TAG, "switchFragment() Added new: $tag")
                }
                // The back-stack entry is named by the tag, so popBackStack with that tag can
                // return to this state.
                if (isToBackStack) {
                    transaction.addToBackStack(tag)
                }
                // commitNow cannot be combined with addToBackStack. The back-stack path therefore
                // commits and then forces the pending transactions to run, so both paths finish
                // synchronously.
                if (isToBackStack) {
                    transaction.commitAllowingStateLoss()
                    fragmentManager.executePendingTransactions()
                } else {
                    transaction.commitNowAllowingStateLoss()
                }
            }catch (e: Exception){
                // Any exception raised while building or executing the transaction is logged and
                // swallowed, so the caller gets no signal that the switch failed.
                WelderexLogApi.exception(Companion.TAG, e)
            }
        }

        /**
         * activity获取当前显示的fragment
         */
        fun FragmentActivity.getCurrentFragment(contentId: Int?): Fragment?{
            // Errors from the manager or the view lookup are logged and turn into null.
            return try {
                val fragmentManager = supportFragmentManager
                // With no container id, the first added, visible fragment whose view has any
                // parent is returned. The result depends on the order of
                // supportFragmentManager.fragments.
                if(contentId == null){
                    fragmentManager.fragments.firstOrNull { fragment ->
                        fragment.isAdded && fragment.isVisible && fragment.view != null && fragment.view?.parent != null
                    }
                }else{
                    // With an id, the search is limited to fragments whose root view sits in that
                    // container.
                    getVisibleFragmentInContainer(contentId)
                }
            }catch(e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }
        /**
         * activity获取容器中显示的fragment
         */
        fun FragmentActivity.getVisibleFragmentInContainer(contentId: Int): Fragment?{
            // Searches only supportFragmentManager, so fragments nested in child managers are
            // never returned.
            return try{
                val fragmentManager = supportFragmentManager
                val containerView = findViewById<ViewGroup>(contentId)
                // A missing view for contentId in the activity layout returns null straight out of
                // the function.
                if(containerView == null){
                    WelderexLogApi.error(TAG, "getVisibleFragmentInContainer() Container view not found for id: $contentId")
                    return null
                }
                fragmentManager.fragments.firstOrNull { fragment ->
                    fragment.isAdded && fragment.isVisible && fragment.view != null && fragment.view?.parent == containerView
                }
            }catch(e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }
        /**
         * fragment获取当前显示的fragment
         */
        fun Fragment.getCurrentFragment(contentId: Int?): Fragment?{
            // Same contract as the activity version, but it searches this fragment's
            // childFragmentManager.
            return try {
                val fragmentManager = childFragmentManager
                if(contentId == null){
                    fragmentManager.fragments.firstOrNull { fragment ->
                        fragment.isAdded && fragment.isVisible && fragment.view != null && fragment.view?.parent != null
                    }
                }else{
                    // Resolves to the Fragment extension below, because the receiver here is a
                    // Fragment.
                    getVisibleFragmentInContainer(contentId)
                }
            }catch(e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }
        /**
         * fragment获取容器中显示的fragment
         */
        fun Fragment.getVisibleFragmentInContainer(contentId: Int): Fragment?{
            // Looks up the container in this fragment's own view first, then falls back to the
            // hosting activity's layout.
            return try{
                val fragmentManager = childFragmentManager
                // The inner try catches failures such as requireActivity on a detached fragment.
                // That case becomes a null container and an error log rather than reaching the
                // outer handler.
                val containerView = try {
                    view?.findViewById<ViewGroup>(contentId) ?: requireActivity().findViewById<ViewGroup>(contentId)
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                    null
                }
                // A null container, whether it was not found or the lookup threw, returns null
                // before the child manager is searched.
                if(containerView == null){
                    WelderexLogApi.error(TAG, "getVisibleFragmentInContainer() Container view not found for id: $contentId")
                    return null
                }
                fragmentManager.fragments.firstOrNull { fragment ->
                    fragment.isAdded && fragment.isVisible && fragment.view != null && fragment.view?.parent == containerView
                }
            }catch(e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }

        /**
         * 屏幕淡入淡出动画
         */
        fun startAlphaAnimation(targetView: View?, duration: Long, fromNotTo: Int){
            // A null view is ignored. The animation only changes drawing and leaves the view's
            // visibility property as it was.
            if (targetView == null) return
            // 0 fades in from transparent to opaque. Any other value, not only 1, fades out.
            val animation = if(fromNotTo==0){
                AlphaAnimation(0f, 1f)
            }else{
                AlphaAnimation(1f, 0f)
            }
            animation.duration = duration
            // fillAfter keeps the final alpha after the animation ends, so a faded-out view stays
            // invisible until its animation is cleared or replaced.
            animation.fillAfter = true
            targetView.startAnimation(animation)
        }

        /**
         * Shows a short toast through the application context and adjusts text size and position
         * for pen and wear devices.
         */
        fun showToast(message: String?) {
            try {
                // Null or empty messages show nothing.
                if(message.isNullOrEmpty()) return
                // The toast is built and shown inside the block handed to
                // WelderexAppThreadApi.executeUiTask, not directly in the calling code.
                WelderexAppThreadApi.executeUiTask {
                    val toast = Toast.makeText(AppBaseApplication.application, message, Toast.LENGTH_SHORT)
                    // On newer platform versions a plain text toast has no view. The safe casts
                    // and calls then skip the resizing and still show the toast.
                    if(isPenDevice()){
                        val toastView = (toast.view as? ViewGroup)?.getChildAt(0) as? TextView
                        toastView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                    }else if(isWearDevice()){
                        //适配手表
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        // Wear devices get the toast centred on screen and its message text
                        // centred and set to 20sp. Pen devices above use 24sp on the first child
                        // of the toast view instead.
                        val toastView = toast.view?.findViewById<TextView>(android.R.id.message)
                        toastView?.setGravity(Gravity.CENTER)
                        toastView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    }
                    toast.show()
                }
            }catch(e: Exception){
                WelderexLogApi.exception("", e)
            }
        }

        /**
         * Resolves the string from the application resources, then follows the same empty-check
         * and device-specific sizing as the String overload.
         */
        fun showToast(messageId: Int){
            showToast(AppBaseApplication.application.getString(messageId))
        }

        /**
         * Null or non-positive ids are rejected with a log and a null result before any resource
         * lookup.
         */
        fun showLoadingDialog(activity: Activity?, messageId: Int?, cancelable: Boolean = true): AppCompatDialog? {
            if(messageId == null || messageId <= 0) {
                WelderexLogApi.eLog("showLoadingDialog() activity=${activity?.javaClass?.simpleName} messageId=$messageId exception!")
                return null
            }
            return showLoadingDialog(activity = activity, message = AppBaseApplication.application.getString(messageId), cancelable = cancelable)
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later. It returns null when the
         * message is empty or the activity is null.
         */
        fun showLoadingDialog(activity: Activity?, message: String?, cancelable: Boolean = true): AppCompatDialog? {
            if(message.isNullOrEmpty()||activity==null) {
                WelderexLogApi.eLog("showLoadingDialog() activity=${activity?.javaClass?.simpleName} message=$message exception!")
                return null
            }
            // Dialog style, cancelability and message are fixed at construction, and show is
            // called before returning.
            val dialog = BaseLoadingDialog(activity, AppStyles.DIALOG_STYLE, cancelable, message)
            dialog.show()

            return dialog
        }

        /**
         * Android原生的弹框
         */
        fun showNativeCommonDialog(context: Context?, title: String?, content: String?, positiveText: String, positiveClickListener: DialogInterface.OnClickListener, negativeText: String? = null, negativeClickListener: DialogInterface.OnClickListener? = null): AlertDialog? {
            // Only the context is required. A null title becomes an empty title, and the content
            // is first converted by WelderexAppStringApi.text2Html.
            if(context == null) return null
            // A negative button is always attached, with a dismiss-only listener when none is
            // passed, so getButton(BUTTON_NEGATIVE) below finds a button.
            val dialog = AlertDialog.Builder(context)
                .setTitle(title ?: "")
                .setMessage(WelderexAppStringApi.text2Html(content))
                .setPositiveButton(positiveText, positiveClickListener)
                .setNegativeButton(negativeText, negativeClickListener ?: DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() }).show()
            // Buttons exist only after show, which is why the colour and visibility are set on the
            // already shown dialog.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getCompatColor(AppColors.color))
            // A null or empty negativeText hides the button with GONE, so it takes no space in the
            // button bar.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = (if (negativeText.isNullOrEmpty()) View.GONE else View.VISIBLE)
            return dialog
        }

        /**
         * 通用样式的弹框
         */
        fun showWelderexCommonDialog(context: Context?, title: String?, content: String?, positiveText: String?, positiveClickListener: ((DialogInterface) -> Unit)?, negativeText: String? = null, negativeClickListener: ((DialogInterface) -> Unit)? = null, @ColorRes negativeTextColor: Int? = null, gravity: Int? = null): AlertDialog?{
            // Passes every argument unchanged to DialogHelper.createDialog and returns its result.
            return DialogHelper.createDialog(context = context, title = title, content = content, positiveText = positiveText, positiveClickListener = positiveClickListener, negativeText = negativeText, negativeClickListener = negativeClickListener, negativeTextColor = negativeTextColor, gravity = gravity)
        }

        /**
         * Resolves the text id from the application resources, then uses the String overload.
         */
        fun showSnackbar(windows: Window?, textId: Int) {
            showSnackbar(windows, AppBaseApplication.application.getString(textId))
        }

        fun showSnackbar(window: Window?, message: String?) {
            try {
                // Nothing happens for an empty message or a null window.
                if (!message.isNullOrEmpty() && window != null) {
                    WelderexAppThreadApi.executeUiTask {
                        // The focused view's keyboard is hidden first, and the snackbar is
                        // anchored to the window's decor view.
                        WelderexAppKeyboardApi.hideKeyboard(window.currentFocus)
                        Snackbar.make(window.decorView, message, Snackbar.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception("", e)
            }
        }

        /**
         * The image helpers from here on forward their arguments unchanged to ImageUtils or
         * ImageUtils2 and return whatever those return.
         */
        fun rotateBitmapByDegree(path: String?, degree: Int): Bitmap? {
            return ImageUtils.rotateBitmapByPath(path, degree)
        }

        fun getBitmapDegree(path: String?): Int {
            return ImageUtils.getBitmapDegree(path)
        }

        fun rotateBitmapByDegree(bitmap: Bitmap?, degree: Int): Bitmap? {
            return ImageUtils.rotateBitmap(bitmap, degree)
        }

        fun getRotatedUri(activity: Activity, path: String?): Uri? {
            return ImageUtils.getRotatedUri(activity, path)
        }

        fun smartGenerateQrCode(content: String?): Bitmap? {
            return ImageUtils.smartGenerateQrCode(content)
        }

        fun createQrCodeBitmap(
            content: String?,
            width: Int,
            height: Int,
            codeVer: Int
        ): Bitmap? {
            return ImageUtils.createQrCodeBitmap(content, width, height, codeVer)
        }

        /**
         * Uses ImageUtils2, unlike the neighbouring bitmap helpers, which call ImageUtils.
         */
        fun getFileImageSize(imagePath: String?): Point? {
            return ImageUtils2.getImageSize(imagePath)
        }

        fun decodeBitmapFromResource(
            resources: Resources,
            resId: Int,
            width: Int,
            height: Int
        ): Bitmap {
            return ImageUtils.decodeBitmapFromResource(resources, resId, width, height)
        }

        fun decodeBitmapFromBuffer(
            data: ByteArray?,
            width: Int,
            height: Int
        ): Bitmap? {
            return ImageUtils.decodeBitmapFromBuffer(data, width, height)
        }

        fun getViewScreenShot(view: View?): Bitmap? {
            return ImageUtils.getViewScreenShot(view)
        }

        fun saveShareBitmap(sourceBitmap: Bitmap?, imagePath: String): Boolean {
            return ImageUtils.saveBitmap(sourceBitmap, imagePath)
        }

        /**
         * Forwards to ImageUtils.recycleBitmap.
         */
        fun recycleBitmap(bitmap: Bitmap?) {
            ImageUtils.recycleBitmap(bitmap)
        }

        fun saveImageToGallery(sourceBitmap: Bitmap?): Boolean {
            return ImageUtils.saveImageToGallery(sourceBitmap)
        }

        /**
         * The vararg array is spread back into individual arguments for
         * ImageUtils.stitchingAnyBitmap.
         */
        fun stitchingAnyBitmap(vararg bitmaps: Bitmap): Bitmap?{
            return ImageUtils.stitchingAnyBitmap(*bitmaps)
        }

        /**
         * Adds the application context as the first argument ahead of the three bitmaps.
         */
        fun stitchingBitmap(headerBitmap: Bitmap?, contentBitmap: Bitmap?, bottomBitmap: Bitmap?): Bitmap?{
           return ImageUtils.stitchingBitmap(AppBaseApplication.application, headerBitmap, contentBitmap, bottomBitmap)
        }

        fun setTint(image: ImageView?, colorId: Int?){
            ImageUtils2.tintImage(image, colorId)
        }

        /**
         * This overload and the next differ only by width and height. Kotlin picks the overload
         * that needs fewer defaulted parameters, so a call without width or height reaches this
         * one and loadBitmapSimple.
         */
        fun loadBitmapImage(targetView: ImageView?, bitmap: Bitmap?, placeHolder: Int, fadeIn: Boolean = false, centerCrop: Boolean = false, cornerRadius: Int = 0, skipCache: Boolean = false){
            ImageUtils2.loadBitmapSimple(targetView, bitmap, placeHolder, fadeIn, centerCrop, cornerRadius, skipCache)
        }

        /**
         * Chosen only when width or height is passed, and it forwards to ImageUtils2.loadBitmap.
         */
        fun loadBitmapImage(targetView: ImageView?, bitmap: Bitmap?, placeHolder: Int, fadeIn: Boolean = false, centerCrop: Boolean = false, cornerRadius: Int = 0, skipCache: Boolean = false, width: Int = 0, height: Int = 0){
            ImageUtils2.loadBitmap(targetView, bitmap, placeHolder, fadeIn, centerCrop, cornerRadius, skipCache, width, height)
        }

        /**
         * Forwards the path to ImageUtils2.loadUrl with the same flags as the bitmap loaders.
         */
        fun loadFileImage(targetView: ImageView?, imagePath: String?, placeHolder: Int, fadeIn: Boolean = false, centerCrop: Boolean = false, cornerRadius: Int = 0, skipCache: Boolean = false){
            ImageUtils2.loadUrl(targetView, imagePath, placeHolder, fadeIn, centerCrop, cornerRadius, skipCache)
        }

        /**
         * Forwards to ImageUtils2.loadGif with an explicit width and height and no placeholder or
         * centre-crop flag.
         */
        fun loadFileThumbnail(targetView: ImageView?, imagePath: String?, width: Int, height: Int, fadeIn: Boolean = false, cornerRadius: Int = 0, skipCache: Boolean = false){
            ImageUtils2.loadGif(targetView, imagePath, width, height, fadeIn, cornerRadius, skipCache)
        }

        fun loadNetImage(targetView: ImageView?, imageUrl: String?, placeHolder: Int, fadeIn: Boolean = false, centerCrop: Boolean = false, cornerRadius: Int = 0, skipCache: Boolean = false, width: Int = 0, height: Int = 0){
            ImageUtils2.loadDrawable(targetView, imageUrl, placeHolder, fadeIn, centerCrop, cornerRadius, skipCache, width, height)
        }

        fun loadResImage(targetView: ImageView?, imageResId: Int, fadeIn: Boolean = false, centerCrop: Boolean = false, cornerRadius: Int = 0, skipCache: Boolean = false){
            ImageUtils2.loadResource(targetView, imageResId, fadeIn, centerCrop, cornerRadius, skipCache)
        }

        /**
         * Resume forwards to ImageUtils2.resumeRequests and pause to ImageUtils2.clearRequests,
         * both for the given context.
         */
        fun resumeImageLoad(context: Context?){
            ImageUtils2.resumeRequests(context)
        }

        fun pauseImageLoad(context: Context?){
            ImageUtils2.clearRequests(context)
        }

        /**
         * The four unit converters default to the application context and forward to
         * StatusBarUtils. Only px2sp returns a Float.
         */
        fun dip2px(dp: Float, context: Context? = AppBaseApplication.application): Int {
            return StatusBarUtils.dpToPx(context, dp)
        }

        fun px2dip(px: Float, context: Context? = AppBaseApplication.application): Int {
            return StatusBarUtils.pxToDp(context, px)
        }

        fun px2sp(px: Float, context: Context? = AppBaseApplication.application): Float {
            return StatusBarUtils.pxToSp(context, px)
        }

        fun sp2px(sp: Float, context: Context? = AppBaseApplication.application): Int {
            return StatusBarUtils.spToPx(context, sp)
        }

        /**
         * The system-bar helpers below forward the activity or context unchanged to
         * StatusBarUtils.
         */
        fun getNavigationBarHeight(activity: Activity?): Int {
            return StatusBarUtils.getNavigationBarHeight(activity)
        }

        fun getStatusBarHeight(context: Context?): Int {
            return StatusBarUtils.getStatusBarHeight(context)
        }

        fun getStatusBarView(activity: Activity?): View? {
            return StatusBarUtils.getStatusBarView(activity)
        }

        fun setNavigationBarColor(activity: Activity?, color: Int) {
            StatusBarUtils.setNavigationBarColor(activity, color)
        }

        fun setStatusBarColor(activity: Activity?, @ColorInt color: Int) {
            StatusBarUtils.setStatusBarColor(activity, color)
        }

        /**
         * Accepts only an AppDispatcherActivity and passes it to
         * StatusBarUtils.applyTransparentStatusBar.
         */
        fun setStatusBarTranslucent(activity: AppDispatcherActivity?) {
            StatusBarUtils.applyTransparentStatusBar(activity)
        }

        /**
         * quitFullScreen calls StatusBarUtils.clearTranslucentFlag, and switch2FullScreen calls
         * StatusBarUtils.setFullScreen.
         */
        fun quitFullScreen(activity: Activity?) {
            StatusBarUtils.clearTranslucentFlag(activity)
        }

        fun switch2FullScreen(activity: Activity?) {
            StatusBarUtils.setFullScreen(activity)
        }
    }
}
