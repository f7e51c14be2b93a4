/*
 * Screen without a layout of its own that lives only for one authorisation. Without an API from
 * AppHub it shows a not-available toast and closes at once; otherwise it closes as soon as the SDK
 * reports completion or cancel.
 */
package com.welderex.account.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.telleto.android.digitize.wys_modern_german.R
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.welderex.framework.api.WelderexAppUiApi
import welderex.hub.AppHub
import welderex.hub.WelderexSignInHelper

/**
 * Weibo sign-in: authorises through the Weibo SDK and hands the Weibo uid and token to WelderexSignInHelper's
 * login callback, then closes.
 */
class SinaWeiboActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = AppHub.hub.getWeiboApi()
        if (api == null) {
            WelderexAppUiApi.showToast(R.string.account_login_weibo_notavailable)
            finish()
            return
        }
        api.authorize(this, object : WbAuthListener {
            override fun onComplete(token: Oauth2AccessToken) {
                // The last two callback arguments are null; with no login callback registered the
                // token is dropped and the screen still closes.
                WelderexSignInHelper.getLoginCallback()?.invoke(token.uid, token.accessToken, null, null)
                finish()
            }

            // Cancelling closes without calling the login callback, so the waiting sign-in gets no
            // answer.
            override fun onCancel() {
                finish()
            }
        })
    }
}
