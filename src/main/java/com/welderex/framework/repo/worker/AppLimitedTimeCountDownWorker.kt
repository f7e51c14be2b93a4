/*
 * Logs, then calls PromotionManager.showLimitTimePurchaseActivity once with a null first argument
 * and true. Success is returned whenever that call returns.
 */
package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welderex.log.api.WelderexLogApi
import welderex.hub.PromotionManager

class AppLimitedTimeCountDownWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        WelderexLogApi.dLog("[EVENT] [limit-time] count down background task")
        PromotionManager.showLimitTimePurchaseActivity(null, true)
        return Result.success()
    }
}
