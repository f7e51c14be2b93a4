package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

/**
 * @description 关闭应用任务
 */
class AppCloseWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Success is reported whenever closeApplication returns, so WorkManager does not run the
     * close again.
     */
    override fun doWork(): Result {
        WelderexLogApi.nLog("[LIFECYCLE]=execute AppCloseWorker worker")
        AppBaseApplication.application.closeApplication()
        return Result.success()
    }
}
