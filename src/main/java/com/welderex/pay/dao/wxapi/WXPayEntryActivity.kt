/*
 * Receives intents from the WeChat SDK. handleIntent dispatches them to onReq or onResp on this
 * activity, and a pay response is handed to WelderexAppPayApi before the activity closes.
 */
package com.welderex.pay.dao.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.welderex.log.api.WelderexLogApi
import com.welderex.pay.api.WelderexAppPayApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import welderex.hub.AppHub
import welderex.hub.R

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private val wxApi: IWXAPI? by lazy { AppHub.hub.getWechatApi() }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_wxpay_entry)
        // If handleIntent accepts the intent, the activity stays open until onResp finishes it. A
        // missing API or a rejected intent finishes it at once, while an exception is only logged
        // and leaves it open.
        try {
            wxApi?.let {
                if (it.handleIntent(getIntent(), this)) return
            }
            finish()
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updated so getIntent returns the latest intent.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) return
        // 5 is the WeChat Pay response type
        if (resp.type == 5) {
            WelderexAppPayApi.onWeixinPayCallBack(resp)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onReq(mBaseReq: BaseReq) {
    }

    companion object {
        private val TAG by lazy { WXPayEntryActivity::class.java.simpleName }
    }
}
