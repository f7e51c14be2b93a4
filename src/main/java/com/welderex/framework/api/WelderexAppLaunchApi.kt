/*
 * Runs the framework's launch setup and an authorization check for educational devices.
 * initAppFrameworkModule sets up logging, crash handling and a batch of stored settings, and opens
 * the database. It then calls checkDataMigrationWithOldSEE, which hands that default database to
 * the upgrade callback. It finishes by starting DNS, optional SDK setup, the network listener and
 * two unique workers. educationalDeviceAuth compares a stored serial with the current one, then
 * either trusts the stored auth state or calls WelderexAppRequestApi.deviceAuth through
 * WelderexAppThreadApi.executeTask, reporting the outcome through the caller's callbacks. Both
 * public functions are @Synchronized on the companion and use mainHandler to return to the main
 * thread.
 */
package com.welderex.framework.api

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.webkit.WebView
import androidx.annotation.UiThread
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.constant.AppDeviceType
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.network.pojo.DeviceAuthRequestBean
import com.welderex.framework.repo.worker.AppServerConfigWorker
import com.welderex.framework.repo.worker.AppSharedDataBackupWorker
import com.welderex.log.api.WelderexLogApi
import com.welderex.log.api.WelderexLogApi.eLog
import com.welderex.log.api.WelderexLogApi.nLog
import com.welderex.request.api.WelderexRequestClient
import com.welderex.request.api.WelderexRequestDns
import welderex.hub.AppHub
import welderex.hub.AppSettings
import welderex.hub.AppSignature
import welderex.hub.CrashHandler
import welderex.hub.DbPreference
import welderex.hub.FileUtils2
import welderex.hub.HubDatabaseHelper
import welderex.hub.PropertyDelegate
import welderex.hub.SchedulerInterceptor
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes
import welderex.hub.TaskScheduler
import welderex.hub.VersionHelper
import org.sqlite.database.sqlite.SQLiteDatabase
import java.util.Arrays
import kotlin.system.exitProcess

/**
 * Has no instance members; all behavior lives in the companion, so callers use
 * WelderexAppLaunchApi.initAppFrameworkModule(...) without creating an object.
 */
class WelderexAppLaunchApi {

    companion object {
        /**
         * Computed on first use; it is the tag passed to WelderexLogApi.exception by every catch
         * block in this class.
         */
        private val TAG: String by lazy { WelderexAppLaunchApi::class.java.simpleName }
        /**
         * Bound to the main looper. It carries the WebView debugging call and delivers deviceAuth
         * results back to the main thread when the request started there.
         */
        private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Migrates data from an older database file once. Flag "0032" gates it: once true, every
         * call returns at once. It stays false while the path is empty or missing, while the
         * callback reports false, or when the callback throws, so the check repeats on later
         * launches. A file that cannot be opened sets the flag, so it is not retried.
         */
        private fun checkDataMigrationWithOldSEE(
            existedDbPath: String?,
            existedDbKeyType: Int = 0,
            existedDbKey: String? = null,
            upgradeCallback: ((deprecatedDataBase: SQLiteDatabase, database: SQLiteDatabase) -> Triple<Boolean, String, String>)? = null
        ) {
            // A local delegated property reads the stored value through PropertyDelegate. Later
            // updates go through PropertyDelegate.put rather than by assigning to this val.
            val sqliteUpgradeStatus by PropertyDelegate("0032", false)
            if (sqliteUpgradeStatus) {
                return
            }
            if (!existedDbPath.isNullOrEmpty() && WelderexAppFileApi.isFileExist(existedDbPath)) {
                nLog("initAppFrameworkModule() old see database existed existedDbPath=" + existedDbPath)
                // The signature token serves both as the input to migrateDbKey and as the
                // encryption key for the stored result.
                val dbKey: String? = AppSignature.getSignToken(AppBaseApplication.application)
                val existingKey: String = HubDatabaseHelper.migrateDbKey(dbKey, existedDbKeyType, existedDbKey) ?: ""
                // When migrateDbKey returns null it is turned into "", so nothing is written under
                // "0031". The migration still goes on to open the old file.
                if (existingKey.isNotEmpty()) {
                    nLog("initAppFrameworkModule() old see database existed existedDbKey existedDbKeyType=" + existedDbKeyType)
                    val serverKey: String? = WelderexLogApi.encrypt(existingKey, dbKey!!)
                    PropertyDelegate.put("0031", serverKey ?: "")
                }
                val deprecatedDataBase: SQLiteDatabase? = HubDatabaseHelper.openDeprecatedDatabase(existedDbPath)
                nLog("initAppFrameworkModule() getDatabase() sqliteUpgradeCallback=" + upgradeCallback + " deprecatedDataBase=" + deprecatedDataBase)
                if (deprecatedDataBase != null) {
                    try {
                        if (upgradeCallback != null) {
                            // The callback gets the old database and the framework's default
                            // database. It returns (status, uid, auth), where status decides
                            // whether the flag is set.
                            val result: Triple<Boolean, String, String> = upgradeCallback(deprecatedDataBase, HubDatabaseHelper.getDefaultDatabase())
                            val seeUpgradeStatus: Boolean = result.first
                            val existedUid: String? = result.second
                            val existedAuth: String? = result.third
                            nLog("initAppFrameworkModule() getDatabase() seeUpgradeStatus=" + seeUpgradeStatus + " existedUid=" + existedUid + "!")
                            // Copies the old account only when nobody is logged in and both values
                            // are real: uid "0" or auth "-1" counts as absent. For example, ("42",
                            // "tok") is saved, while ("0", "tok") and ("42", "-1") are skipped.
                            if (!WelderexAppAccountApi.isLogin() && !existedUid.isNullOrEmpty() && !existedAuth.isNullOrEmpty() && existedUid != "0" && existedAuth != "-1") {
                                nLog("initAppFrameworkModule() now isLogin=false existedUid=" + existedUid)
                                val ai: AppAccountInfo = AppAccountInfo().apply {
                                    this.uid = existedUid
                                    this.auth = existedAuth
                                }
                                WelderexAppAccountApi.saveUserInfo(ai)
                            }
                            // A false status leaves "0032" unset, so the same callback runs again
                            // on the next launch against the same file.
                            if (seeUpgradeStatus) {
                                PropertyDelegate.put("0032", true)
                            }
                        }
                    } catch (e: Exception) {
                        // A failing callback is logged and swallowed, so initAppFrameworkModule
                        // goes on with its later steps.
                        WelderexLogApi.exception(TAG, e)
                    } finally {
                        // Only the old database is closed; the default database stays open for the
                        // rest of the app.
                        deprecatedDataBase.close()
                    }
                } else {
                    // A file that exists but cannot be opened is marked as migrated, so it is not
                    // attempted again.
                    PropertyDelegate.put("0032", true)
                }
            }
        }

        @Synchronized
        fun initAppFrameworkModule(
            atypeId: Int,
            atypeName: String,
            grant: String?,
            themeColor: String = "#E4504F",
            isShangdi: Boolean,
            serverTag: String?,
            enableDebug: Boolean,
            isReserved: Boolean = false,
            isSupportPad: Boolean = false,
            isMandarinApp: Boolean = false,
            value1000: String? = null,
            value1001: String? = null,
            isHaiciApp: Boolean = false,
            deviceType: AppDeviceType = AppDeviceType.DEVICE_TYPE_PHONE,
            needInitAse: Boolean = true,
            isReserved2: Boolean = true,
            needRegisterNetwork: Boolean = false,
            dbLoadListener: HubDatabaseHelper.Companion.OnDbVersionChangeListener,
            existedClientId: String? = null,
            existedDbPath: String? = null,
            existedDbKeyType: Int = 0,
            existedDbKey: String? = null,
            sqliteUpgradeCallback: ((deprecatedDataBase: SQLiteDatabase, database: SQLiteDatabase) -> Triple<Boolean, String, String>)? = null,
            defaultDbStatus: Int = 0,
            dbVersion: Int = 1,
        ) {
            // One timestamp is used for the total-duration log and stored under "0001", "0011" and
            // possibly "0010". It is also the base for the time delta.
            val startMillis: Long = System.currentTimeMillis()
            try {
                // An Exception in any step skips the remaining steps of this block but is only
                // logged. The outer finally still marks the framework as initialized.
                try {
                    // Reset before each stage so each "[MT]" log shows that stage's own duration
                    // in milliseconds.
                    var mStartMillis = System.currentTimeMillis()
                    val enableDebugSlog by PropertyDelegate("00330", true)
                    val enableInfoSlog by PropertyDelegate("00330", true)
                    val enableNoticeSlog by PropertyDelegate("00330", true)
                    val enableUserSlog by PropertyDelegate("00330", true)
                    val enableErrorSlog by PropertyDelegate("00330", true)
                    val enableFatalSlog by PropertyDelegate("00330", true)
                    WelderexLogApi.enableDebug(
                        enableDebug,
                        enableDebugSlog,
                        enableInfoSlog,
                        enableNoticeSlog,
                        enableUserSlog,
                        enableErrorSlog,
                        enableFatalSlog
                    )
                    WelderexLogApi.resumeAppLog()
                    nLog("[MT] log(${System.currentTimeMillis() - mStartMillis})")

                    // Pending work is cancelled here, before the server-config and backup workers
                    // are enqueued again at the end.
                    WelderexAppThreadApi.cancelAllWork()

                    // debug版本开启webView Inspect支持
                    if (deviceType != AppDeviceType.DEVICE_TYPE_WEAR && enableDebug) {
                        mainHandler.post {
                            try {
                                WebView.setWebContentsDebuggingEnabled(true)
                            } catch (e: Throwable) {
                                WelderexLogApi.exception(TAG, e)
                            }
                        }
                    }

                    mStartMillis = System.currentTimeMillis()
                    // Data directories are created before the crash handler, the database or DNS
                    // data could need them.
                    FileUtils2.createDataDirectories(AppBaseApplication.application)
                    nLog("[MT] file(${System.currentTimeMillis() - mStartMillis})")

                    // 安装自定义的未捕获异常处理器
                    Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
                    // 获得CPU信息
                    mStartMillis = System.currentTimeMillis()
                    run {
                        try {
                            val s10 = Arrays.toString(Build.SUPPORTED_ABIS)
                            val cpuCount: Int = Runtime.getRuntime().availableProcessors()
                            nLog("CPU_ABI=$s10 cpuCount=$cpuCount")
                        } catch (e: Throwable) {
                            // 忽略,不太可能发生此错误~
                        }
                    }
                    nLog("[MT] cpu(${System.currentTimeMillis() - mStartMillis})")
                    // 获得系统信息
                    mStartMillis = System.currentTimeMillis()
                    run {
                        try {
                            nLog("MANUFACTURER=" + Build.MANUFACTURER)
                        } catch (e: Throwable) {
                            // 忽略,不太可能发生此错误~
                        }
                    }
                    nLog("[MT] os(${System.currentTimeMillis() - mStartMillis})")

                    // 配置全局支持的变量
                    mStartMillis = System.currentTimeMillis()
                    // A stored client id is kept; existedClientId is adopted only while the stored
                    // value is still empty.
                    var clientId by PropertyDelegate("00000", "")
                    if (clientId.isEmpty() && !existedClientId.isNullOrEmpty()) {
                        clientId = existedClientId
                    }
                    // All values below are gathered here and written in one trackAll call.
                    // Delegates read before then therefore see the values from the previous
                    // launch.
                    val mContentValues = ContentValues()
                    val lastVersion by PropertyDelegate("0003", 0L)
                    val thisVersion by PropertyDelegate("0013", 0L)
                    // Rotates versions: the previous run's "0013" moves to "0003", then "0013"
                    // gets the current code. For example, 120 stored and 125 current gives
                    // "0003"=120 and "0013"=125. A zero "0013" writes nothing to "0003".
                    if (thisVersion > 0) {
                        mContentValues.put("0003", thisVersion)
                    }
                    val currentVersion: Long = VersionHelper.getVersionCode()
                    mContentValues.put("0050", enableDebug)
                    mContentValues.put("0013", currentVersion)
                    mContentValues.put("0049", needInitAse)
                    mContentValues.put("0028", themeColor)
                    mContentValues.put("0002", SystemClock.elapsedRealtime())
                    mContentValues.put("0001", startMillis)
                    mContentValues.put("0040", isSupportPad)
                    mContentValues.put("0041", dbVersion)
                    mContentValues.put("0043", isMandarinApp)
                    mContentValues.put("0066", needRegisterNetwork)
                    mContentValues.put("0008", isShangdi)
                    mContentValues.put("0014", isHaiciApp)
                    mContentValues.put("0018", false)
                    // A phone declaration is upgraded to tablet when
                    // WelderexAppUiApi.isTabletDevice() reports one; other declared types are
                    // stored as given.
                    val finalDeviceType: AppDeviceType =
                        if (deviceType == AppDeviceType.DEVICE_TYPE_PHONE && WelderexAppUiApi.isTabletDevice())
                            AppDeviceType.DEVICE_TYPE_TABLET
                        else
                            deviceType
                    mContentValues.put("0065", finalDeviceType.value)
                    mContentValues.put("0009", serverTag ?: "")
                    mContentValues.put("0011", startMillis)
                    val appLaunchCount by PropertyDelegate("0012", 0)
                    // Launch counter, based on the value read before this batch: stored 4 becomes
                    // 5.
                    mContentValues.put("0012", appLaunchCount + 1)
                    // "0003" is only written from a nonzero "0013", so it reads 0 on both the
                    // first and the second launch, and "0010" gets startMillis on each of those.
                    if (lastVersion == 0L) {
                        mContentValues.put("0010", startMillis)
                    }
                    // A zero or negative id, an empty name or an empty grant writes nothing, so
                    // earlier stored values stay.
                    if (atypeId > 0) {
                        mContentValues.put("0004", atypeId)
                    }
                    if (atypeName.isNotEmpty()) {
                        mContentValues.put("0005", atypeName)
                    }
                    if (!grant.isNullOrEmpty()) {
                        mContentValues.put("0006", grant)
                    }
                    // "0030" is written only while it is still unset (read as -1). It takes
                    // existedDbKeyType when the old file exists, otherwise defaultDbStatus.
                    // "00301" is overwritten on every launch.
                    if (!existedDbPath.isNullOrEmpty() && WelderexAppFileApi.isFileExist(existedDbPath)) {
                        val cacheExistedDbKeyType by PropertyDelegate("0030", -1)
                        if (cacheExistedDbKeyType < 0) {
                            mContentValues.put("0030", existedDbKeyType)
                        }
                    } else {
                        val cacheExistedDbKeyType by PropertyDelegate("0030", -1)
                        if (cacheExistedDbKeyType < 0) {
                            mContentValues.put("0030", defaultDbStatus)
                        }
                    }
                    mContentValues.put("00301", defaultDbStatus)
                    nLog(
                        "initAppFrameworkModule() atypeId=$atypeId atypeName=$atypeName grant=$grant \n"
                                + "isShangdi=$isShangdi serverTag=$serverTag enableDebug=$enableDebug \n"
                                + "isSupportPad=$isSupportPad isMandarinApp=$isMandarinApp \n"
                                + "isHaiciApp=$isHaiciApp existedDbPath=$existedDbPath existedClientId=$existedClientId \n"
                                + "lastVersion=$lastVersion currentVersion=$currentVersion dbVersion=$dbVersion"
                    )
                    // Single write of the whole batch. Reads of these keys later in this method
                    // see the new values.
                    PropertyDelegate.trackAll(mContentValues)
                    nLog("[MT] sharedPreference config(${System.currentTimeMillis() - mStartMillis})")

                    // 记录与服务器的时间差
                    WelderexLogApi.setDelta(WelderexAppEnvApi.servertime - startMillis)

                    // 检查初始化database 配置数据库
                    mStartMillis = System.currentTimeMillis()
                    // The listener is registered before getDatabaseForInit opens the database, so
                    // it is in place for that open. A null database is only logged, and the steps
                    // below still run.
                    AppBaseApplication.application.setDatabaseCallback(dbLoadListener)
                    val mDatabase: SQLiteDatabase? = AppBaseApplication.application.getDatabaseForInit()
                    if (mDatabase == null) {
                        eLog("initAppFrameworkModule() getDatabase() failed database=null!")
                    }
                    nLog("[MT] db(${System.currentTimeMillis() - mStartMillis})")

                    // app类型和权限
                    WelderexAppEnvApi.initDtypeGrantMap(atypeId.toString(), grant)
                    // 本地数据库迁移
                    mStartMillis = System.currentTimeMillis()
                    // Runs only after the default database is opened above, because the upgrade
                    // callback writes into HubDatabaseHelper.getDefaultDatabase().
                    checkDataMigrationWithOldSEE(existedDbPath, existedDbKeyType, existedDbKey, sqliteUpgradeCallback)
                    nLog("[MT] db migration(${System.currentTimeMillis() - mStartMillis})")
                    AppSettings.setFlag(true, isShangdi)

                    // 保存可选配置
                    mStartMillis = System.currentTimeMillis()
                    // Optional values are saved only when non-empty; null or "" keeps whatever was
                    // stored before.
                    if (!value1000.isNullOrEmpty()) {
                        DbPreference.savePreference(1, "1000", value1000)
                    }
                    if (!value1001.isNullOrEmpty()) {
                        DbPreference.savePreference(1, "1001", value1001)
                    }
                    nLog("[MT] other config(${System.currentTimeMillis() - mStartMillis})")

                    // 清空缓存
                    try {
                        // Has its own try so that a cache failure does not skip the DNS and HTTP
                        // client setup below.
                        AppHub.hub.clearCaches()
                    } catch (e: Throwable) {
                        WelderexLogApi.exception(TAG, e)
                    }

                    // 按需清理本地Dns数据并启动HttpDns服务
                    mStartMillis = System.currentTimeMillis()
                    // One-time clear: the default of true clears on the first launch, and storing
                    // false stops it from happening again.
                    val needClearLocalDnsData by PropertyDelegate("0067821", true)
                    if (needClearLocalDnsData) {
                        nLog("[MT] clearDnsData()")
                        WelderexRequestDns.getInstance().clearDnsData()
                        PropertyDelegate.put("0067821", false)
                    }
                    // Replaces the shared client with a copy that adds a SchedulerInterceptor
                    // around TaskScheduler.executor.
                    WelderexRequestClient.appOkHttpClient = WelderexRequestClient.appOkHttpClient.newBuilder().addInterceptor(SchedulerInterceptor(TaskScheduler.executor)).build()
                    // The time offset is recomputed against the current clock rather than
                    // startMillis, so it covers the time spent in the steps above.
                    WelderexRequestDns.getInstance().startWelderexHttpDnsService(
                        AppBaseApplication.application,
                        isShangdi,
                        serverTag ?: "",
                        WelderexAppEnvApi.servertime - System.currentTimeMillis()
                    )
                    nLog("[MT] request(${System.currentTimeMillis() - mStartMillis})")

                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                }
            } finally {
                // Set in finally, so code waiting on this flag proceeds even when a setup step
                // threw.
                AppBaseApplication.isAppFrameworkInitialized = true
                nLog("[LIFECYCLE] isAppFrameworkInitialized true")
            }
            // Runs after the flag is set, in its own try, so a failure here is logged and does not
            // stop the workers below from starting.
            try {
                if (needInitAse) {
                    val mStartMillis = System.currentTimeMillis()
                    WelderexAppEnvApi.initRelyOnCidWelderexSdk()
                    nLog("[MT] ase(${System.currentTimeMillis() - mStartMillis})")
                }
                if (needRegisterNetwork) {
                    AppBaseApplication.application.registerNetworkListener()
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            // 启动workManager
            // 启动获取应用基础服务器配置信息
            WelderexAppThreadApi.executeUniqueTask(AppServerConfigWorker::class.java)
            // 启动备份任务
            WelderexAppThreadApi.executeUniqueTask(AppSharedDataBackupWorker::class.java)

            // Total time from startMillis, including migration, DNS and the enqueue calls.
            nLog("[MT] initAppFrameworkModule(${System.currentTimeMillis() - startMillis})")
        }

        /**
         * 教育设备认证：认证通过时回调deviceAuthSuccessCallback，否则回调deviceAuthFailedCallback；
         * activity不为空且未设置失败回调时弹窗提示重新认证或退出应用
         */
        @UiThread
        @Synchronized
        fun educationalDeviceAuth(activity: AppDispatcherActivity?, deviceAuthSuccessCallback: () -> Unit, deviceAuthFailedCallback: ((errorMsg: String) -> Unit)? = null) {
            // A stored serial differing from the current deviceSn clears "1102" and "1103" so the
            // device must authorize again. An empty value on either side skips the check.
            val oldAuthSerialNumber: String = DbPreference.getPreference(1, "1105", "")
            val curSN = WelderexAppEnvApi.deviceSn
            if (oldAuthSerialNumber.isNotEmpty() && curSN.isNotEmpty() && oldAuthSerialNumber != curSN) {
                // 更换设备了 需要重新认证
                WelderexLogApi.wLog("$TAG->isEducationalDevicesAuthSuccess() authSerial=$oldAuthSerialNumber deviceSn=$curSN sn changed need reAuth!")
                DbPreference.savePreference(1, "1102", "")
                DbPreference.savePreference(1, "1103", "")
            }
            // Without an activity there is no permission request or dialog: only callbacks report
            // the outcome.
            if (activity == null) {
                // activity为null直接执行数据请求
                if (curSN.isNotEmpty()) {
                    if (!WelderexAppEnvApi.isEducationalDevicesAuthSuccess) {
                        // 数据未认证 请求认证
                        nLog("[设备认证]->设备未认证或返修或已过期")
                        // On the main thread the request runs through executeTask and the
                        // callbacks are posted back via mainHandler. Off the main thread,
                        // deviceAuth runs synchronously and the callbacks fire on the caller's
                        // thread.
                        if (WelderexAppThreadApi.isMainThread()) {
                            WelderexAppThreadApi.executeTask {
                                val deviceAuthResult: DeviceAuthRequestBean = WelderexAppRequestApi.deviceAuth()
                                mainHandler.post {
                                    if (!deviceAuthResult.deviceAuthStatus) {
                                        nLog("[设备认证]->设备认证失败 state=${deviceAuthResult.state} msg=${deviceAuthResult.msg}")
                                        deviceAuthFailedCallback?.invoke(deviceAuthResult.msg!!)
                                    } else {
                                        nLog("[设备认证]->设备认证通过")
                                        deviceAuthSuccessCallback.invoke()
                                    }
                                }
                            }
                        } else {
                            val deviceAuthResult: DeviceAuthRequestBean = WelderexAppRequestApi.deviceAuth()
                            if (!deviceAuthResult.deviceAuthStatus) {
                                nLog("[设备认证]->设备认证失败 state=${deviceAuthResult.state} msg=${deviceAuthResult.msg}")
                                deviceAuthFailedCallback?.invoke(deviceAuthResult.msg!!)
                            } else {
                                nLog("[设备认证]->设备认证通过")
                                deviceAuthSuccessCallback.invoke()
                            }
                        }
                    } else {
                        nLog("[设备认证]->设备认证通过")
                        deviceAuthSuccessCallback.invoke()
                    }
                } else {
                    // An empty serial cannot be authorized, so it is reported through the failure
                    // callback with this message; no request is sent.
                    val msg = "[设备认证]->设备sn($curSN)号获取失败"
                    eLog(msg)
                    deviceAuthFailedCallback?.invoke(msg)
                }
            } else {
                // Asks for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE under request code 1006.
                // The first lambda runs when they are granted, the second when they are denied.
                WelderexAppPermissionApi.doSomethingWithCheckPermissionsInActivity(activity, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1006, {
                    if (!WelderexAppEnvApi.isEducationalDevicesAuthSuccess) {
                        // 数据未认证 请求认证
                        nLog("[设备认证]->设备未认证或返修或已过期")
                        WelderexAppThreadApi.executeTask {
                            val deviceAuthResult: DeviceAuthRequestBean = WelderexAppRequestApi.deviceAuth()
                            // Results come back through the activity's UI thread, so the dialog
                            // and callbacks can touch views.
                            activity.runOnUiThread {
                                if (!deviceAuthResult.deviceAuthStatus) {
                                    nLog("[设备认证]->设备认证失败 state=${deviceAuthResult.state} msg=${deviceAuthResult.msg}")
                                    // 如果未认证 强制弹窗 点击重新认证
                                    // 确定继续认证 取消退出系统
                                    if (deviceAuthFailedCallback != null) {
                                        deviceAuthFailedCallback.invoke(deviceAuthResult.msg!!)
                                    } else {
                                        // Only reached when the caller gave no failure callback.
                                        // The dialog cannot be cancelled, so the user must choose
                                        // retry or exit.
                                        val currentDialog: Dialog? = WelderexAppUiApi.showWelderexCommonDialog(
                                            activity,
                                            activity.getString(StringRes.device_auth_title),
                                            deviceAuthResult.msg,
                                            activity.getString(StringRes.device_auth_retry),
                                            { d ->
                                                d?.dismiss()
                                                // Retry re-enters this method with the same activity
                                                // and success callback. The failure callback is not
                                                // needed because it was already null on this path.
                                                educationalDeviceAuth(activity, deviceAuthSuccessCallback)
                                            },
                                            activity.getString(StringRes.device_auth_exit),
                                            { d ->
                                                nLog("educationalDeviceAuth() failed->exit app")
                                                d?.dismiss()
                                                // Exit finishes the activity, then kills this
                                                // process.
                                                activity.finish()
                                                Process.killProcess(Process.myPid())
                                                exitProcess(0)
                                            })
                                        currentDialog?.setCancelable(false)
                                    }
                                } else {
                                    nLog("[设备认证]->设备认证通过")
                                    deviceAuthSuccessCallback()
                                }
                            }
                        }
                    } else {
                        // Already authorized: success is reported at once. If the stored "00595"
                        // time is before today's zero time, deviceAuth also runs in the background
                        // and its result is not checked. For example, a time from yesterday
                        // triggers that refresh, while one from today does not.
                        val deviceActivateTime by PropertyDelegate("00595", 0L)
                        val zeroTime = WelderexAppEnvApi.getZeroTime()
                        val scheduleExcuteTime = if (deviceActivateTime < zeroTime) "更新认证期限" else "当日已更新认证期限"
                        nLog("[设备认证]->设备认证通过 $scheduleExcuteTime")
                        deviceAuthSuccessCallback.invoke()
                        if (deviceActivateTime < zeroTime) {
                            // 尝试更新认证期限
                            WelderexAppThreadApi.executeTask {
                                WelderexAppRequestApi.deviceAuth()
                            }
                        }
                    }
                }, {
                    // Denied permissions report the missing-permission string through the failure
                    // callback when one is given. Otherwise they show the same non-cancelable
                    // retry-or-exit dialog.
                    nLog("[设备认证]->所需权限不足")
                    if (deviceAuthFailedCallback != null) {
                        deviceAuthFailedCallback.invoke(activity.getString(StringRes.device_auth_permission_missing))
                    } else {
                        // 确定继续认证 取消退出系统
                        val currentDialog: Dialog? = WelderexAppUiApi.showWelderexCommonDialog(
                            activity,
                            activity.getString(StringRes.device_auth_title),
                            activity.getString(StringRes.device_auth_permission_missing),
                            activity.getString(StringRes.device_auth_retry),
                            { d ->
                                d?.dismiss()
                                // Retry asks for the permissions again through a fresh call.
                                educationalDeviceAuth(activity, deviceAuthSuccessCallback)
                            },
                            activity.getString(StringRes.device_auth_exit),
                            { d ->
                                nLog("educationalDeviceAuth() failed->exit app")
                                d?.dismiss()
                                activity.finish()
                                Process.killProcess(Process.myPid())
                                exitProcess(0)
                            })
                        currentDialog?.setCancelable(false)
                    }
                })
            }
        }
    }
}
