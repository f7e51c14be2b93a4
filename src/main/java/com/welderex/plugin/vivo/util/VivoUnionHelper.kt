package com.welderex.plugin.vivo.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.vivo.unionsdk.open.VivoPayCallback
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoUnionSDK

/**
 * vivo union SDK calls. The app id comes from the manifest meta-data "vivo_union_app_id".
 */
object VivoUnionHelper {

    fun initSdk(context: Context) {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val appId = info.metaData?.get("vivo_union_app_id")?.toString() ?: ""
        VivoUnionSDK.initSdk(context, appId, false)
    }

    /**
     * payType: 1 WeChat, 2 Alipay.
     */
    fun payNowV2(activity: Activity, payInfo: VivoPayInfo, callback: VivoPayCallback, payType: Int) {
        VivoUnionSDK.payNowV2(activity, payInfo, callback, payType)
    }
}
