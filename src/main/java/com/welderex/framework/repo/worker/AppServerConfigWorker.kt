package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.constant.AppDeviceType
import com.welderex.log.api.WelderexLogApi
import welderex.hub.EventTracker

/**
 * description 服务器配置任务
 */
class AppServerConfigWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        WelderexLogApi.nLog("[LIFECYCLE]=execute AppServerConfigWorker worker")
        val now = System.currentTimeMillis()
        WelderexLogApi.uploadAppLog()
        EventTracker.getInstance().flush()
        // Integer division by 1000 drops the remainder, e.g. 12_345 becomes 12.
        EventTracker.getInstance().putLong("app_014_", WelderexAppEnvApi.appLaunchTime / 1000)
        WelderexAppRequestApi.dns()
        WelderexAppRequestApi.update()
        //是否免费应用
        if (!WelderexAppEnvApi.isEducationalDevicesFreeApp()) {
            val deviceType = WelderexAppUiApi.deviceType
            // Pen devices skip auth. Feedback and sync below run only on phones and tablets.
            if (deviceType != AppDeviceType.DEVICE_TYPE_PEN.value) {
                WelderexAppRequestApi.auth(WelderexAppEnvApi.appGrant)
            }
            if (deviceType == AppDeviceType.DEVICE_TYPE_PHONE.value || deviceType == AppDeviceType.DEVICE_TYPE_TABLET.value) {
                WelderexAppRequestApi.feedback()
                WelderexAppRequestApi.appDataSync()
            }
        }
        // This runs for every device type. The flag is true only when the channel is exactly
        // "ydt".
        WelderexAppRequestApi.initAliyunToken("ydt" == WelderexAppEnvApi.channel)
        // Elapsed milliseconds for every request above, measured from now.
        WelderexLogApi.nLog("[MT] server config request(${System.currentTimeMillis() - now})")
        return Result.success()
    }
}
