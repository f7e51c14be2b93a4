/*
 * Runs app work four ways from one companion object: on a lazily built thread pool, on the main
 * thread through a Handler, when the calling thread's Looper goes idle, and through WorkManager.
 * WorkManager jobs are unique work named by the worker class's simple name or a caller-given name,
 * and REPLACE means a new request cancels the pending one of the same name.
 */
package welderex.hub

import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.util.Calendar
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 统一处理App内的异步任务，包含一次性、延迟执行；每日执行。
 * 1.定时任务：通过WorkManager实现
 * 2.空闲执行：通过IdleHandler做空闲调度，业务只需要关注任务即可
 * 3.立即执行：通过SynchronousQueue无缓冲线程池做调度，非核心线程空闲超时后回收；创建线程时输出线程池状态日志
 */
class TaskScheduler {
    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        private val loggerTag by lazy { TaskScheduler::class.java.simpleName }

        //CPU个数
        private val cpuCount by lazy { Runtime.getRuntime().availableProcessors() }
        //核心线程个数
        private val corePoolSize = cpuCount + 1

        /**
         * A SynchronousQueue stores no tasks, so with the Int.MAX_VALUE maximum the pool never
         * queues work: a task either takes an idle thread or a new thread is made.
         */
        private val workQueue by lazy { SynchronousQueue<Runnable>() }

        private val threadFactory = object : ThreadFactory {
            private val threadCount = AtomicInteger()
            /**
             * 创建线程
             */
            override fun newThread(runnable: Runnable?): Thread {
                //线程个数自增
                threadCount.getAndIncrement()
                val threadName = "welderex-dispatcher" + threadCount.get()
                // Wrapped in runCatching so a logging failure cannot stop the thread from being
                // created; executor is already initialized here because it is the only user of
                // this factory.
                runCatching { WelderexLogApi.nLog(loggerTag + "->newThread() thread=$threadName poolSize=" + executor.poolSize + " activeCount=" + executor.activeCount + " taskCount=" + executor.taskCount) }
                val thread = Thread(runnable, threadName)
                // Set explicitly because a new Thread otherwise inherits the daemon flag of the
                // thread that creates it.
                thread.isDaemon = false
                return thread
            }
        }

        val executor: ThreadPoolExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadPoolExecutor(
                corePoolSize,
                Int.MAX_VALUE,
                60L, TimeUnit.SECONDS,//当线程个数超过核心线程数60s后空闲回收
                workQueue, threadFactory
            )
        }

        /**
         * 在线程池中执行任务
         */
        fun execute(task: () -> Unit) {
            executor.execute { task() }
        }

        /**
         * Dispatches a [task] to be executed on the main thread after a specified [delayMs] delay.
         */
        fun executeDelayed(delayMs: Long, task: () -> Unit) {
            // The delay counts from now in milliseconds, and the task runs on the main thread
            // whatever thread calls this.
            mainHandler.postDelayed({
                task()
            }, delayMs)
        }

        /**
         * Dispatches a [task] to be executed on the main thread.
         */
        fun executeOnMain(task: () -> Unit) {
            mainHandler.post {
                task()
            }
        }

        /**
         * Runs [task] once when the message queue of the current thread's [Looper] becomes idle,
         * using an [MessageQueue.IdleHandler].
         */
        fun executeWhenIdle(task: () -> Unit) {
            // Looper.myQueue() belongs to the calling thread, so this must be called on a thread
            // with a Looper, and the task runs on that thread, not necessarily the main one.
            Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
                override fun queueIdle(): Boolean {
                    task()

                    // Only execute once.
                    return false
                }
            })
        }

        /**
         * Schedules workerClass to run every repeatInterval days, first near the hour datetime;
         * enqueuing again for the same class replaces the existing schedule.
         */
        fun enqueueDailyPeriodicTask(
            workerClass: Class<out ListenableWorker>,
            datetime: Int,
            repeatInterval: Int,
            inputParams: (Data.Builder.() -> Unit)?
        ) {
            //1.dateInitialDelay()欲执行时间
            val initialDelayMillis = computeDailyPeriodicTimeMills(datetime, repeatInterval)
            //2.构建定时任务(每隔repeatInterval天执行一次)
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                workerClass,
                repeatInterval.toLong(),
                TimeUnit.DAYS, initialDelayMillis, TimeUnit.MILLISECONDS
            ).apply {
                // Input data is attached only when a builder lambda is given; null leaves the
                // request without input.
                inputParams?.also { params ->
                    val data = Data.Builder().apply { params() }.build()
                    setInputData(data)
                }
            }.build()
            WelderexLogApi.nLog("[LIFECYCLE]=executeDailyUniquePeriodicTask(${workerClass.simpleName}) repeatInterval=$repeatInterval")
            //3.执行定时任务,防止定时任务重复执行
            WorkManager.getInstance(AppBaseApplication.application)
                .enqueueUniquePeriodicWork(
                    workerClass.simpleName,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    periodicWorkRequest
                )
        }

        /**
         * Example with dailyHour 3 and repeatInterval 1: at 10:00 today's 03:00 has passed, so a
         * day is added and the delay is about 17 hours; at 02:58 the delay would be two minutes
         * and is raised to five. Milliseconds are not reset and keep the current value.
         */
        private fun computeDailyPeriodicTimeMills(dailyHour: Int, repeatInterval: Int): Long {
            //1.欲执行时间
            val dueDate = Calendar.getInstance()
            dueDate.set(Calendar.HOUR_OF_DAY, dailyHour)
            dueDate.set(Calendar.MINUTE, 0)
            dueDate.set(Calendar.SECOND, 0)

            //2.用户启动时间
            val currentDate = Calendar.getInstance()

            if (dueDate.timeInMillis < currentDate.timeInMillis) {
                // Adds repeatInterval days, not one, so with repeatInterval 2 a missed hour first
                // runs two days later.
                dueDate.timeInMillis += TimeUnit.DAYS.toMillis(repeatInterval.toLong())
            }

            //3.时间差设置为定时任务启动时间，方便使定时任务在规定时间执行
            val initialDelayMillis = dueDate.timeInMillis - currentDate.timeInMillis

            // Any delay of five minutes or less, including zero, becomes exactly five minutes.
            return if (initialDelayMillis <= 5 * 60 * 1000) {
                //最低5分钟轮询
                5 * 60 * 1000L
            } else {
                initialDelayMillis
            }
        }

        fun cancelAll() {
            WelderexLogApi.nLog("[LIFECYCLE]=cancleAllGloabWork()")
            // Cancels all unfinished WorkManager work, including work not enqueued through this
            // class.
            WorkManager.getInstance(AppBaseApplication.application).cancelAllWork()
        }

        fun cancelDailyPeriodicTask(workerClass: Class<out ListenableWorker>) {
            WelderexLogApi.nLog("[LIFECYCLE]=cancleDailyUniquePeriodicTask(${workerClass.simpleName})")
            // Periodic and one-time work share the class simple name, so this cancels whichever of
            // them is registered under it; cancelDelayedTask does the same.
            WorkManager.getInstance(AppBaseApplication.application).cancelUniqueWork(workerClass.simpleName)
        }

        fun enqueueDelayedTask(
            workerClass: Class<out ListenableWorker>,
            delay: Long,
            unit: TimeUnit,
            inputParams: (Data.Builder.() -> Unit)?
        ) {
            val requestBuilder = OneTimeWorkRequest.Builder(workerClass).apply {
                inputParams?.also { params ->
                    val data = Data.Builder().apply { params() }.build()
                    setInputData(data)
                }
            }
            // 延迟执行
            if (delay >= 0) {
                // A negative delay skips this, so the work has no initial delay, the same as
                // passing zero.
                requestBuilder.setInitialDelay(delay, unit)
            }
            val workRequest = requestBuilder.build()

            WelderexLogApi.nLog("[LIFECYCLE]=executeDelayUniqueTask(${workerClass.simpleName}) delay=$delay")

            WorkManager.getInstance(AppBaseApplication.application).enqueueUniqueWork(
                workerClass.simpleName,
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }

        /**
         * Delegates with a zero delay, so it shares the unique name and REPLACE rule of
         * enqueueDelayedTask.
         */
        fun enqueueImmediateTask(
            workerClass: Class<out ListenableWorker>,
            inputParams: (Data.Builder.() -> Unit)?
        ) {
            //立即执行实际上就是0毫秒后执行定时任务
            enqueueDelayedTask(workerClass, 0, TimeUnit.MILLISECONDS, inputParams)
        }

        fun cancelDelayedTask(workerClass: Class<out ListenableWorker>) {
            WelderexLogApi.nLog("[LIFECYCLE]=cancleDelayUniqueTask(${workerClass.simpleName})")
            WorkManager.getInstance(AppBaseApplication.application).cancelUniqueWork(workerClass.simpleName)
        }

        /**
         * Builds one request per class with the same delay and enqueues them together under
         * uniqueWorkName without chaining them; a repeat call with that name replaces the whole
         * set, and no input data is attached.
         */
        fun enqueueDelayedTasks(
            uniqueWorkName: String,
            workerClasses: List<Class<out ListenableWorker>>,
            delayTime: Long,
            unit: TimeUnit
        ) {
            val requestList = mutableListOf<OneTimeWorkRequest>()

            workerClasses.forEach {
                val requestBuilder = OneTimeWorkRequest.Builder(it)
                // 延迟执行
                if (delayTime >= 0) {
                    requestBuilder.setInitialDelay(delayTime, unit)
                }

                requestList.add(requestBuilder.build())
            }

            WelderexLogApi.nLog("[LIFECYCLE]=executeDelayUniqueTaskList(${uniqueWorkName}) delay=$delayTime")

            WorkManager.getInstance(AppBaseApplication.application).enqueueUniqueWork(
                uniqueWorkName,
                ExistingWorkPolicy.REPLACE,
                requestList
            )
        }
    }
}
