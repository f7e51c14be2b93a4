/*
 * Copies two SharedPreferences stores into DbPreference slots 3 and 4 once per app version: the
 * hub preferences and the app's own file named by atypeName. Each value is flattened to a string
 * with a one-letter type prefix. A version-keyed flag in slot 0 marks the copy as done, and any
 * exception is logged while the worker still reports success.
 */
package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import welderex.hub.DbPreference
import welderex.hub.PropertyDelegate

/**
 * description 共享数据备份
 */
class AppSharedDataBackupWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private val logTag by lazy { AppSharedDataBackupWorker::class.java.simpleName }

    override fun doWork(): Result {
        val t = runCatching {
            val now = System.currentTimeMillis()
            val version = WelderexAppEnvApi.version
            // The flag key includes the version, so each new version starts with a false flag and
            // backs up again; for version 5 the key is 2000_5.
            val backupKey = "2000_${version}"
            val isBackedUp = DbPreference.getPreference(0, backupKey, false)
            WelderexLogApi.nLog("[LIFECYCLE]=execute app[$version] sharedPreference[hub] backup worker isBackedUp=$isBackedUp")
            if (!isBackedUp) {
                val infoMap: MutableMap<String, String> = mutableMapOf()
                // Encoding examples: Int 7 becomes i|7 and Boolean true becomes b|true. A string
                // set {x, y} becomes a| followed by its items joined by tabs in iteration order.
                // Strings and any other type fall through to s| plus their text.
                PropertyDelegate.hubPreference().all.forEach { (key, value) ->
                    when (value) {
                        is Long -> infoMap[key] = "l|$value"
                        is Int -> infoMap[key] = "i|$value"
                        is Boolean -> infoMap[key] = "b|$value"
                        is Float -> infoMap[key] = "f|$value"
                        is Set<*> -> infoMap[key] = "a|${value.joinToString("\t")}"
                        else -> infoMap[key] = "s|$value"
                    }
                }
                // Slot 3 receives the hub store; the app store goes to slot 4 below.
                DbPreference.saveAllPreferences(3, infoMap)
                val infoMap2: MutableMap<String, String> = mutableMapOf()
                val preferences = AppBaseApplication.application.getSharedPreferences(WelderexAppEnvApi.atypeName, Context.MODE_PRIVATE)
                preferences.all.forEach { (key, value) ->
                    when (value) {
                        is Long -> infoMap2[key] = "l|$value"
                        is Int -> infoMap2[key] = "i|$value"
                        is Boolean -> infoMap2[key] = "b|$value"
                        is Float -> infoMap2[key] = "f|$value"
                        is Set<*> -> infoMap2[key] = "a|${value.joinToString("\t")}"
                        else -> infoMap2[key] = "s|$value"
                    }
                }
                DbPreference.saveAllPreferences(4, infoMap2)
                // The flag is written only after both saves return, so if either one throws, it
                // stays false and the next run repeats the whole backup.
                DbPreference.savePreference(
                    0, backupKey, true
                )
                WelderexLogApi.nLog("[LIFECYCLE]=app[$version] sharedPreference[hub][${infoMap.size}] [app][${infoMap2.size}] backup done ts=[${System.currentTimeMillis() - now}]")
                infoMap.clear()
                infoMap2.clear()
            }
        }
        // runCatching has captured the failure, so it is only logged here and success is still
        // returned; WorkManager does not retry this run.
        val e = t.exceptionOrNull()
        if (null != e) {
            WelderexLogApi.exception(logTag, e)
        }
        return Result.success()
    }
}
