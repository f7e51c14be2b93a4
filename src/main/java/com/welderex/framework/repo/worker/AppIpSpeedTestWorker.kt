/*
 * Checks first whether the user has agreed to the privacy protocol; without agreement it logs a
 * warning and ends. Otherwise it writes a lifecycle log only when the server tag is null or empty.
 * Both paths return success.
 */
package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi

class AppIpSpeedTestWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
            WelderexLogApi.wLog("[protocol] user has not agreed to the welderex privacy policy. startWelderexIpsSpeedTest()")
            return Result.success()
        }
        val serverTag = WelderexAppEnvApi.serverTag
        if (serverTag.isNullOrEmpty()) {
            WelderexLogApi.nLog("[LIFECYCLE]=execute AppIpSpeedTestWorker worker")
        }
        return Result.success()
    }
}
