/*
 * Gives the app one static entry point for background, main-thread, idle and delayed work and for
 * jobs that run a ListenableWorker class. Every method except isMainThread passes its arguments
 * unchanged to TaskScheduler, so scheduling and cancellation behaviour lives there. The class
 * keeps no state and needs no call order.
 */
package com.welderex.framework.api

import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker
import welderex.hub.TaskScheduler
import java.util.concurrent.TimeUnit

class WelderexAppThreadApi {
    companion object {
        /**
         * Compares the main Looper with the calling thread's Looper. A thread that never prepared
         * a Looper gets null from myLooper(), so the method returns false there.
         */
        fun isMainThread(): Boolean {
            return Looper.getMainLooper() == Looper.myLooper()
        }

        fun executeTask(task: () -> Unit) {
            TaskScheduler.execute(task)
        }

        fun executeUiTask(task: () -> Unit) {
            TaskScheduler.executeOnMain(task)
        }

        fun executeTaskWhenIdle(task: () -> Unit) {
            TaskScheduler.executeWhenIdle(task)
        }

        fun executeUiDelayTask(delayTime: Long, task: () -> Unit) {
            TaskScheduler.executeDelayed(delayTime, task)
        }

        /**
         * hour and minute go to TaskScheduler as given, with no range check here, so a value such
         * as hour 25 reaches it unchanged. configureParam, when not null, receives a Data.Builder
         * to fill with the worker's input.
         */
        fun executeDailyUniquePeriodicTask(
            workerClass: Class<out ListenableWorker>,
            hour: Int,
            minute: Int,
            configureParam: ((Data.Builder) -> Unit)? = null
        ) {
            TaskScheduler.enqueueDailyPeriodicTask(workerClass, hour, minute, configureParam)
        }

        fun cancelDailyUniquePeriodicTask(workerClass: Class<out ListenableWorker>) {
            TaskScheduler.cancelDailyPeriodicTask(workerClass)
        }

        fun executeDelayUniqueTask(
            workerClass: Class<out ListenableWorker>,
            delayTime: Long,
            timeUnit: TimeUnit,
            configureParam: ((Data.Builder) -> Unit)? = null
        ) {
            TaskScheduler.enqueueDelayedTask(workerClass, delayTime, timeUnit, configureParam)
        }

        fun executeDelayUniqueTaskGroup(
            workGroupName: String,
            workerClasses: List<Class<out ListenableWorker>>,
            delayTime: Long,
            timeUnit: TimeUnit
        ) {
            TaskScheduler.enqueueDelayedTasks(workGroupName, workerClasses, delayTime, timeUnit)
        }

        fun cancelDelayUniqueTask(workerClass: Class<out ListenableWorker>) {
            TaskScheduler.cancelDelayedTask(workerClass)
        }

        fun executeUniqueTask(
            workerClass: Class<out ListenableWorker>,
            configureParam: ((Data.Builder) -> Unit)? = null
        ) {
            TaskScheduler.enqueueImmediateTask(workerClass, configureParam)
        }

        fun cancelAllWork() {
            TaskScheduler.cancelAll()
        }
    }
}
