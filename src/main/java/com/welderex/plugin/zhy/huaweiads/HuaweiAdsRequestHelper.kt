package com.welderex.plugin.zhy.huaweiads

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.huawei.hms.ads.identifier.AdvertisingIdClient

/**
 * Reads the Huawei advertising identifier and keeps it as the app's oaid. Blocks: call off the main thread.
 */
object HuaweiAdsRequestHelper {

    fun getIdentifier() {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(AppBaseApplication.application)
            if (!info.isLimitAdTrackingEnabled) WelderexAppEnvApi.setAppOaid(info.id)
        } catch (e: Exception) {
            WelderexLogApi.exception("HuaweiAdsRequestHelper", e)
        }
    }
}
