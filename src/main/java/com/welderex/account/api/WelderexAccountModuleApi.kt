package com.welderex.account.api

import android.app.Activity
import android.content.Intent
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import welderex.hub.WelderexSignInHelper

/**
 * Entry of the account module: opens the user centre or its sign-on screen, signs the user out, and re-checks the signed-in account.
 */
class WelderexAccountModuleApi {
    companion object {
        @JvmStatic
        fun openWelderexAccountModule(activity: Activity?) = openWelderexAccountModule(activity, null, null, null, false)

        /** The user centre when signed in, else the sign-on screen titled action, going on to data once signed in. */
        @JvmStatic
        fun openWelderexAccountModule(activity: Activity?, action: String?, url: String?, data: Intent?, forResult: Boolean) =
            WelderexSignInHelper.signInWithWelderex(activity, action, null, data)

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
