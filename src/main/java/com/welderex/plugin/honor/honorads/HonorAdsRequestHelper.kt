package com.welderex.plugin.honor.honorads

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.hihonor.ads.identifier.AdvertisingIdClient

/**
 * Reads the Honor advertising identifier and keeps it as the app's oaid. Blocks: call off the main thread.
 */
object HonorAdsRequestHelper {

    fun getIdentifier() {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(AppBaseApplication.application)
            if (!info.isLimitAdTrackingEnabled) WelderexAppEnvApi.setAppOaid(info.id)
        } catch (e: Exception) {
            WelderexLogApi.exception("HonorAdsRequestHelper", e)
        }
    }
}
