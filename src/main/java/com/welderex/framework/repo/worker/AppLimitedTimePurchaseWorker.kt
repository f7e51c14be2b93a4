/*
 * Logs, then calls PromotionManager.requestCouponAndShowLimitTimePurchase(true) once. Success is
 * returned whenever the call returns, so WorkManager does not repeat it.
 */
package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welderex.log.api.WelderexLogApi
import welderex.hub.PromotionManager

class AppLimitedTimePurchaseWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        WelderexLogApi.dLog("[EVENT] [limit-time] delay show task")
        PromotionManager.requestCouponAndShowLimitTimePurchase(true)
        return Result.success()
    }
}
