/*
 * Exposes permission checks and requests as static calls on the companion object, and each call
 * forwards its arguments unchanged to PermissionUtils and returns its result. The
 * check-then-callback methods come in variants by host type (a dialog fragment, an activity or a
 * fragment) and by a single permission or an array of permissions. These methods return nothing,
 * so the outcome reaches callers only through the grant and denial callbacks passed in. Follow-up
 * work therefore belongs in those callbacks, not after the call. The notification helpers check
 * the system notification permission, open its settings page, or request it.
 */
package com.welderex.framework.api

import android.content.Context
import com.welderex.framework.base.AppBaseDialogFragment
import com.welderex.framework.base.AppBaseFragment
import com.welderex.framework.base.AppDispatcherActivity
import welderex.hub.PermissionUtils

/**
 * Holds no state, and every member lives in the companion object, so Kotlin callers write
 * WelderexAppPermissionApi.method(...) without an instance.
 */
class WelderexAppPermissionApi {
    companion object {
        /**
         * 检查权限并在Dialog中执行代端返回的回调
         */
        fun doSomethingWithCheckPermissionInDialogFragment(
            baseFragment: AppBaseDialogFragment,
            permission: String,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)? = null,
        ) {
            // The denial callback defaults to null and is passed on as null, so callers who omit
            // it get whatever PermissionUtils does without one.
            PermissionUtils.doSomethingWithCheckPermissionInDialogFragment(baseFragment, permission, requestCode, permissionGrantCallBack, permissionDeniedCallBack)
        }
        
        /**
         * 检查权限并在Dialog中执行代端返回的回调
         */
        fun doSomethingWithCheckPermissionInDialogFragment(
            baseFragment: AppBaseDialogFragment,
            permissions: Array<String>,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)? = null,
        ) {
            // For dialog fragments the array form is an overload of the same name. The activity
            // and fragment array forms are instead the plural-named methods further down, so the
            // choice is made here by argument type and there by name.
            PermissionUtils.doSomethingWithCheckPermissionInDialogFragment(baseFragment, permissions, requestCode, permissionGrantCallBack, permissionDeniedCallBack)
        }
        
        /**
         * 检查权限并在Activity中执行代端返回的回调
         */
        fun doSomethingWithCheckPermissionInActivity(
            context: AppDispatcherActivity,
            permission: String,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)? = null,
        ) {
            // Takes an AppDispatcherActivity rather than any Activity, so only activities built on
            // that base class can host the check.
            PermissionUtils.doSomethingWithCheckPermissionInActivity(context, permission, requestCode, permissionGrantCallBack, permissionDeniedCallBack)
        }
        
        /**
         * 检查权限并在Fragment中执行代端返回的回调
         */
        fun doSomethingWithCheckPermissionInFragment(
            baseFragment: AppBaseFragment,
            permission: String,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)? = null,
        ) {
            // Likewise limited to AppBaseFragment, so a fragment of any other type will not
            // compile here.
            PermissionUtils.doSomethingWithCheckPermissionInFragment(baseFragment, permission, requestCode, permissionGrantCallBack, permissionDeniedCallBack)
        }
        
        
        /**
         * 检查权限并在Activity中执行代端返回的回调
         */
        fun doSomethingWithCheckPermissionsInActivity(
            context: AppDispatcherActivity,
            permissions: Array<String>,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)? = null,
        ) {
            PermissionUtils.doSomethingWithCheckPermissionsInActivity(context, permissions, requestCode, permissionGrantCallBack, permissionDeniedCallBack)
        }
        
        /**
         * 检查权限并在Fragment中执行代端返回的回调
         */
        fun doSomethingWithCheckPermissionsInFragment(
            baseFragment: AppBaseFragment,
            permissions: Array<String>,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)? = null,
        ) {
            PermissionUtils.doSomethingWithCheckPermissionsInFragment(baseFragment, permissions, requestCode, permissionGrantCallBack, permissionDeniedCallBack)
        }
        
        /**
         * 检查系统通知权限
         * @param context: Context
         * @return Boolean
         */
        fun isNotificationPermissionsGranted(context: Context): Boolean {
            // Takes a Context, unlike isPermissionGranted below, which receives only the
            // permission name.
            return PermissionUtils.isNotificationPermissionsGranted(context)
        }
        
        /**
         * 判断权限是否已经授予
         */
        fun isPermissionGranted(permission: String): Boolean {
            return PermissionUtils.isPermissionGranted(permission)
        }
        
        /**
         * 打开Android系统通知权限设置面板
         * @param context: Context
         */
        fun openNotificationPermissionSettingPage(context: Context) {
            PermissionUtils.openNotificationPermissionSettingPage(context)
        }
        
        /**
         * 动态请求打开系统通知权限
         * @param activity: AppDispatcherActivity
         * @param permissionGrantCallBack: () -> Unit 用户选择同意后回调的Lambda
         */
        fun requestNotificationPermission(
            activity: AppDispatcherActivity,
            permissionGrantCallBack: () -> Unit,
        ) {
            // Unlike the check methods, this has no request code and no denial callback, so a
            // refusal triggers nothing through this facade.
            PermissionUtils.requestNotificationPermission(activity, permissionGrantCallBack)
        }
        
        
    }
}
