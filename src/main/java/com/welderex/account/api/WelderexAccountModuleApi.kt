package com.welderex.account.api

import android.app.Activity
import android.content.Intent
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi

/**
 * Entry of the account module: opens its sign-on screen, signs the user out, and re-checks the signed-in account.
 */
class WelderexAccountModuleApi {
    companion object {
        private const val SIGN_ON = "com.welderex.account.ui.WelderexSignOnActivity"

        @JvmStatic
        fun openWelderexAccountModule(activity: Activity?) = openWelderexAccountModule(activity, null, null, null, false)

        @JvmStatic
        fun openWelderexAccountModule(activity: Activity?, action: String?, url: String?, data: Intent?, forResult: Boolean) {
            val intent = Intent().setClassName(activity ?: return, SIGN_ON).putExtra("action", action).putExtra("url", url)
            data?.extras?.let { intent.putExtras(it) }
            if (forResult) activity.startActivityForResult(intent, 0) else activity.startActivity(intent)
        }

        @JvmStatic
        fun loginOutWelderexAccount(activity: Activity?, quit: Boolean) {
            if (quit) WelderexAppAccountApi.quitCurrentAccount()
        }

        /** Asks the grant server again for the signed-in user's orders, off the main thread. */
        @JvmStatic
        fun checkAccountStatus(activity: Activity?) {
            if (WelderexAppAccountApi.isLogin()) Thread { WelderexAppRequestApi.auth(WelderexAppEnvApi.appGrant) }.start()
        }
    }
}
