/*
 * Serves as the abstract base Application that owns the two SQLite helpers, the activity and
 * process lifecycle hooks, and the network listeners. onCreate stores the instance in the
 * companion, starts logging and registers an observer whose isAppUiHidden flag turns ON_STOP and
 * ON_RESUME into single onAppBackground and onAppForeground calls. Those handlers, onNetworkResume
 * and getDatabase all check the companion flag isAppFrameworkInitialized, which this class reads
 * but never sets. The hub schema is built in onCreate(db), topped up by handleHubDbUpgrade, and
 * extended by subclasses through databaseCallback. closeApplication releases callbacks,
 * activities, databases and listeners, then kills the process.
 */
package com.welderex.framework.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppSocketApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.receiver.AppNetworkChangeReceiver
import com.welderex.framework.repo.worker.AppCloseWorker
import com.welderex.framework.repo.worker.AppLimitedTimePurchaseWorker
import com.welderex.log.api.WelderexLogApi
import welderex.hub.AppActivityLifecycleCallback
import welderex.hub.CacheKey
import welderex.hub.EventTracker
import welderex.hub.HubClient
import welderex.hub.HubDatabaseHelper
import welderex.hub.DatabaseHelper
import cn.telleto.android.digitize.wys_modern_german.R.string as HubStrings
import welderex.hub.NetworkStateCallback
import welderex.hub.NetworkStatusListener
import welderex.hub.OpenDatabaseHelper
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * App基础Application
 */
abstract class AppBaseApplication : Application(), HubDatabaseHelper.Companion.OnDbVersionChangeListener, Configuration.Provider {

    /**
     * Uses the base class literal, so every log line shows "AppBaseApplication" whichever subclass
     * is running.
     */
    private val logTag by lazy { AppBaseApplication::class.java.simpleName }

    // 打开数据库对象
    private val openDbHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The SYNCHRONIZED lazy builds one helper on first use from any thread; the file name is
        // appended to the path returned for "database/" and the schema version is fixed at 1.
        OpenDatabaseHelper(
            this, WelderexAppFileApi.getFileStoragePath("database/") + "welderex_hub_open.db", 1
        )
    }

    // Hub数据库对象
    private val hubDbHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The version comes from the CacheKey delegate with default 1 and is read only once, when
        // the helper is first built; later changes to that cached value do not reach the existing
        // helper.
        val dbVersion: Int by CacheKey("0041", 1)
        DatabaseHelper(
            this, WelderexAppFileApi.getFileStoragePath("database/") + "welderex_hub.db", dbVersion
        )
    }

    // 后台存活时间
    private var backgroundSurvivalTime = -1L

    /**
     * Seconds are only read in onAppBackground; the default -1 or any value of 0 or less schedules
     * no close task. Example: keepAlive(300) closes the app 300 s after it goes to the background
     * unless it returns first.
     */
    fun keepAlive(seconds: Int) {
        backgroundSurvivalTime = seconds.toLong()
    }

    // MQTT连接失败后是否定时重连
    var mqttRetryConnecting = true

    //当前界面
    var currentActivity: Activity? = null

    //Activity堆栈
    val activityStack: HashMap<String, Activity> by lazy { HashMap<String, Activity>() }

    // 是否隐藏App Ui
    private var isAppUiHidden = false

    // Activity回调
    private val activityLifecycleCallback by lazy { AppActivityLifecycleCallback() }

    // 网络变更广播监听者
    private var networkChangeReceiver: AppNetworkChangeReceiver? = null

    // 网络变更回调
    private var networkCallback: NetworkStateCallback? = null

    // Database升级回调
    private var databaseCallback: HubDatabaseHelper.Companion.OnDbVersionChangeListener? = null

    // onResumed终态事件回调
    var resumedCallback: (() -> Unit)? = null

    // 程序关闭时回调
    private val closeCallbacks: MutableList<() -> Unit> by lazy { mutableListOf<(() -> Unit)>() }

    /**
     * Subclasses must implement these three hooks; nothing in this class calls them.
     */
    abstract fun onParamsChanged(params: HashMap<String, String>)

    abstract fun onAppMqttEvent(eventType: Int, eventMsg: String? = null)

    abstract fun onAppReady()

    /**
     * Called at the end of onCreate, after both lifecycle observers are registered; the default
     * does nothing.
     */
    open fun onAppInitialized() {
    }

    /**
     * The default only logs the dtype; subclasses override it to open the module.
     */
    open fun openAppLessonModule(activity: AppDispatcherActivity, dtype: String?) {
        WelderexLogApi.nLog("$logTag->openAppLessonModule() dtype=$dtype")
    }

    /**
     * The default only logs the activity's class name.
     */
    open fun openWelderexAccountModule(activity: Activity?) {
        WelderexLogApi.nLog("openWelderexAccountModule() activity=${activity?.javaClass?.simpleName}")
    }

    // 是否保持Websocket连接
    open fun isAutoConnectingWebSocket(): Boolean {
        // Read by onNetworkResume; a subclass returning false stops the socket from reconnecting
        // when the network comes back.
        return true
    }

    /**
     * App已进入后台
     */
    open fun onAppBackground() {
        WelderexLogApi.error(logTag, "[LIFECYCLE]->onAppBackground() isAppFrameworkInitialized=$isAppFrameworkInitialized")
        // The observer has already set isAppUiHidden before this early return, so the next
        // ON_RESUME still reaches onAppForeground, which hits the same guard.
        if (!isAppFrameworkInitialized) {
            // App框架没有初始化
            return
        }
        val curActivity = currentActivity
        WelderexLogApi.nLog("[LIFECYCLE]=onAppBackground() currentActivity=${curActivity?.javaClass?.simpleName} backgroundSurvivalTime=$backgroundSurvivalTime")
        // The page timer is stopped before it is committed, and the log is uploaded before logging
        // is paused.
        EventTracker.getInstance().stopPageDuration()
        WelderexLogApi.uploadAppLog()
        EventTracker.getInstance().commitPageDuration()
        WelderexLogApi.pauseAppLog()

        val taskApi = WelderexAppThreadApi
        // 同步数据
        taskApi.executeTask {
            // Runs on a worker thread; getDatabase returns null when the framework is not
            // initialized and no db file exists, or when opening fails, and in those cases no sync
            // is started.
            if (getDatabase() != null) {
                // 数据库存在才能做后续操作
                WelderexAppRequestApi.appDataSync()
            }
        }

        // 取消购买限时购商品延时任务
        taskApi.cancelDelayUniqueTask(AppLimitedTimePurchaseWorker::class.java)

        // 后台存活时间到期后关闭App
        if (backgroundSurvivalTime > 0) {
            // Scheduled as a unique task keyed by the worker class, which lets onAppForeground and
            // closeApplication cancel it by that class. Example: with 300 s set, staying away for
            // 300 s runs AppCloseWorker.
            taskApi.executeDelayUniqueTask(AppCloseWorker::class.java,
                backgroundSurvivalTime, TimeUnit.SECONDS)
        }
    }

    /**
     * App切换到前台
     */
    open fun onAppForeground() {
        WelderexLogApi.error(logTag, "[LIFECYCLE]->onAppForeground() isAppFrameworkInitialized=$isAppFrameworkInitialized")
        // Same guard as onAppBackground: before initialization a return to the foreground does
        // nothing.
        if (!isAppFrameworkInitialized) {
            // App框架没有初始化
            return
        }
        WelderexLogApi.nLog("[LIFECYCLE]=onAppForeground()")
        WelderexLogApi.error(logTag, "[LIFECYCLE]=${getString(HubStrings.lifecycle_app_foreground)}")
        // Logging restarts first; cancelling the close task means a return within the survival
        // time keeps the process alive.
        WelderexLogApi.resumeAppLog()
        // 取消关闭App定时任务
        WelderexAppThreadApi.cancelDelayUniqueTask(AppCloseWorker::class.java)
        // 启动新的页面访问时长统计
        EventTracker.getInstance().startPageDuration()
    }

    /**
     * 网络连接成功
     */
    fun onNetworkResume() {
        // Skipped before initialization, so network changes seen early do not start the socket.
        if (!isAppFrameworkInitialized) {
            // App框架没有初始化
            return
        }
        WelderexLogApi.nLog(
            "$logTag->onNetworkResumeEvent()->startConnecting() autoConnectingWebSocket=${isAutoConnectingWebSocket()}"
        )
        if (isAutoConnectingWebSocket()) {
            // Reconnects only while isAutoConnectingWebSocket returns true.
            WelderexAppSocketApi.startConnecting(true)
        }
    }

    /**
     * 关闭App应用
     */
    @Synchronized
    fun closeApplication() {
        // @Synchronized makes concurrent callers wait, and the first call ends the process, so the
        // teardown runs at most once.
        val startTime = System.currentTimeMillis()
        // Before initialization nothing has been set up to release, so the process is killed at
        // once.
        if (!isAppFrameworkInitialized) {
            // App主程序未初始化，直接杀进程
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
        WelderexLogApi.nLog("[LIFECYCLE]=${getString(HubStrings.lifecycle_app_close)}")
        // Any exception in the steps below jumps to the catch, which skips the remaining cleanup
        // but still kills the process.
        try {
            // 取消关闭App定时任务
            WelderexAppThreadApi.cancelDelayUniqueTask(AppCloseWorker::class.java)
            // 取消Activity回调
            unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
            // 结束所有Activity
            activityStack.values.forEach {
                // Every tracked activity is finished before the map is cleared, so no stale
                // references stay in it.
                it?.finish()
            }
            activityStack.clear()
            // 关闭数据库
            hubDbHelper.close()
            // Touching a lazy helper that was never used creates it here before it is closed.
            openDbHelper.close()
            // 反注册用户网络变更回调
            networkChangeReceiver?.apply {
                // Set only on the pre-N path of registerNetworkListener; null means nothing was
                // registered.
                unregisterReceiver(this)
                networkChangeReceiver = null
            }
            networkCallback?.apply {
                // support API Level 23 and up
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The callback is unregistered only on API 23 and up, and the reference is
                    // cleared on every level.
                    getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(this)
                }
                networkCallback = null
            }
            // 执行关闭操作回调
            closeCallbacks.forEach {
                // Close callbacks run in the order they were added, after the databases and
                // network listeners have been released.
                it.invoke()
            }
            // 网络请求退出
            WelderexAppSocketApi.disconnect(1000, "closeApplication()")
            HubClient.getInstance().release()
            WelderexLogApi.nLog("[LIFECYCLE]=closeApplication() time=${System.currentTimeMillis() - startTime}")

            // killProcess is followed by exitProcess, whose Nothing return type ends this method.
            Process.killProcess(Process.myPid())
            exitProcess(0)
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
    }

    /**
     * 通过LocalBroadcastManager发送应用内广播
     */
    override fun sendBroadcast(intent: Intent?) {
        // Intents go only to LocalBroadcastManager, so receivers registered with the context's
        // registerReceiver do not get them from this call; a null intent is only logged.
        if (intent != null) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent)
        }
        WelderexLogApi.nLog("[app framework broadcast][action]=${intent?.action}")
    }

    /**
     * 获取可更新的Db对象
     */
    fun getDatabase(writable: Boolean = true): SQLiteDatabase? {
        try {
            // Opening is allowed once the framework is initialized or the db file already exists,
            // so the file is not created early. Example: on a fresh install before initialization
            // it returns null. Any exception is logged and also yields null.
            return if (isAppFrameworkInitialized || HubDatabaseHelper.isDbFileExist()) {
                if (writable) {
                    hubDbHelper.writableDatabase
                } else {
                    hubDbHelper.readableDatabase
                }
            } else {
                WelderexLogApi.wLog("$logTag->getDatabase() isAppFrameworkInitialized=$isAppFrameworkInitialized isHubDatabaseExisted=false")
                null
            }
        } catch (e: Exception) {
            WelderexLogApi.eLog("$logTag->getDatabase() isAppFrameworkInitialized=$isAppFrameworkInitialized writable=$writable ")
        }
        return null
    }

    /**
     * 作用于App程序初始化阶段
     */
    fun getDatabaseForInit(): SQLiteDatabase? {
        WelderexLogApi.dLog("$logTag->getDatabaseForInit() isAppFrameworkInitialized=$isAppFrameworkInitialized")
        // Unlike getDatabase there is no guard, so this builds the helper and can create the file;
        // it is meant for the setup phase.
        return hubDbHelper.readableDatabase
    }

    /**
     * Returns the platform SQLiteDatabase type, unlike the hub helper's org.sqlite type, and has
     * no initialization guard.
     */
    fun getOpenDatabase(writable: Boolean): android.database.sqlite.SQLiteDatabase? {
        return if (writable) {
            openDbHelper.writableDatabase
        } else {
            openDbHelper.readableDatabase
        }
    }

    /**
     * The null checks make repeat calls harmless. API 24 and up use a default network callback;
     * older levels use a CONNECTIVITY_ACTION receiver. registerNetChangeReceiver needs this to run
     * first, or its calls reach nothing.
     */
    fun registerNetworkListener() {
        try {
            // support system API Level 24 and up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (networkCallback == null) {
                    networkCallback = NetworkStateCallback()
                    // register
                    getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(networkCallback!!)
                }
            } else if (networkChangeReceiver == null) {
                val filter = IntentFilter()
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                networkChangeReceiver = AppNetworkChangeReceiver()
                registerReceiver(networkChangeReceiver!!, filter)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }
    }

    open fun onDatabaseCorruption(db: SQLiteDatabase?) {
        // The database is closed before its file at db.path is deleted.
        db?.close()
        WelderexAppFileApi.deleteFileOrDir(db?.path)
        WelderexLogApi.eLog("[database][onCorruption][close and delete db path=${db?.path}]")
    }

    /**
     * Each of the four tables is created only when missing, so this can run on a database from any
     * earlier schema; the DDL matches the last four tables in onCreate(db), so new and upgraded
     * databases end up the same. A null db does nothing.
     */
    fun handleHubDbUpgrade(db: SQLiteDatabase?) {
        if (db != null) {
            if (!HubDatabaseHelper.isTableExist(
                    db, "table_operation_ad_info"
                )
            ) {
                WelderexLogApi.nLog("[database][handleHubDbUpgrade][path=${db.path}] create table table_operation_ad_info")
                HubDatabaseHelper.createTableIfAbsent(
                    db, "CREATE TABLE IF NOT EXISTS table_operation_ad_info(nid long PRIMARY KEY NOT NULL,type integer,weight integer,show_count integer DEFAULT 0,click_count integer DEFAULT 0,last_time long DEFAULT 0,data TEXT NOT NULL);"
                )
            }
            if (!HubDatabaseHelper.isTableExist(
                    db, "table_app_resource_info"
                )
            ) {
                WelderexLogApi.nLog("[database][handleHubDbUpgrade][path=${db.path}] create table table_app_resource_info")
                HubDatabaseHelper.createTableIfAbsent(
                    db, "CREATE TABLE IF NOT EXISTS table_app_resource_info(res_group TEXT NOT NULL,res_key_md5 TEXT NOT NULL,res_key TEXT,res_value_md5 TEXT,res_value BLOB,PRIMARY KEY (res_group,res_key_md5) );"
                )
            }
            if (!HubDatabaseHelper.isTableExist(
                    db, "table_home_module_info"
                )
            ) {
                WelderexLogApi.nLog("[database][handleHubDbUpgrade][path=${db.path}] create table table_home_module_info")
                HubDatabaseHelper.createTableIfAbsent(
                    db, "CREATE TABLE IF NOT EXISTS table_home_module_info(uid TEXT,dtype INTEGER,state INTEGER,modify_time long,PRIMARY KEY (uid,dtype) );"
                )
            }
            if (!HubDatabaseHelper.isTableExist(
                    db, "table_learning_record_info"
                )
            ) {
                WelderexLogApi.nLog("[database][handleHubDbUpgrade][path=${db.path}] create table table_learning_record_info")
                HubDatabaseHelper.createTableIfAbsent(
                    db, "CREATE TABLE IF NOT EXISTS table_learning_record_info(uid TEXT,gid TEXT,type INT,zero_time LONG,uwid TEXT DEFAULT 0,status TEXT DEFAULT 0,content TEXT DEFAULT 0,state INT,modify_time LONG,PRIMARY KEY (uid,gid,type,zero_time,uwid,status));"
                )
            }
        }
    }

    /**
     * Only forwards to databaseCallback; handleHubDbUpgrade is not called here, so the registered
     * callback must call it.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        databaseCallback?.onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * 注册Activity关闭时回调
     */
    fun addCloseCallback(callback: (() -> Unit)) {
        // The list keeps duplicates; each entry runs once, during closeApplication, not when an
        // activity closes.
        closeCallbacks.add(callback)
    }

    /**
     * 注册Database Upgrade回调
     */
    fun setDatabaseCallback(callback: HubDatabaseHelper.Companion.OnDbVersionChangeListener?) {
        // Replaces any earlier listener; null turns off forwarding of onCreate and onUpgrade.
        databaseCallback = callback
    }

    /**
     * 注册网络回调
     */
    fun registerNetChangeReceiver(callback: NetworkStatusListener) {
        try {
            // 是否启用网络变更观察
            val enableObserveNetworkChanged: Boolean by CacheKey("0066", false)
            if (enableObserveNetworkChanged) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    networkCallback?.addListener(callback)
                } else {
                    networkChangeReceiver?.statusListener = callback
                }
            } else {
                WelderexLogApi.wLog("$logTag->registerNetChangeReceiver() failed enableObserveNetworkChanged=false!")
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }
    }

    fun setOnResumedCallbackListener(activity: Activity?, callback: (() -> Unit)?) {
        WelderexLogApi.nLog("$logTag->setOnResumedCallbackListener() activity=$activity")
        // Goes through the companion reference, which is the same instance once onCreate has run;
        // before that the lateinit access throws.
        application.activityLifecycleCallback.setActivityCurrent(activity)
        application.activityLifecycleCallback.setOnResumedListener(callback)
    }

    /**
     * Builds the base hub schema in a new database; the last four tables repeat the
     * handleHubDbUpgrade DDL.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // 键值对存储
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_framework_kv_0000(key TEXT,value TEXT,type TEXT,PRIMARY KEY (type,key) );"
        )
        // 订单
        HubDatabaseHelper.createTableAndIndex(
            db,
            "CREATE TABLE IF NOT EXISTS table_order_info(grant TEXT,card TEXT,mob TEXT,uid TEXT,order_id TEXT,cert TEXT,expire LONG,modify_time TEXT,create_time TEXT,dest TEXT,ettl LONG,eperiod BOOLEAN,status integer,PRIMARY KEY (uid,grant) )",
            "CREATE INDEX IF NOT EXISTS table_order_info_index on table_order_info(grant);"
        )
        // 用户资料
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_framework_user_0000(uid TEXT,openid TEXT,username TEXT,name TEXT,password TEXT,nickname TEXT,accountType integer,auth TEXT,mobile TEXT,email TEXT,mobile_binding TEXT,refresh TEXT,type integer,loginTime TEXT,iconUrl TEXT,thirdpart TEXT,haspwd TEXT,gender TEXT,birth TEXT,grade TEXT,province TEXT,city TEXT,district TEXT,school TEXT,education TEXT,extra TEXT,PRIMARY KEY (uid) )"
        )
        // 反馈消息
        HubDatabaseHelper.createTableAndIndex(
            db,
            "CREATE TABLE IF NOT EXISTS table_feedback_message(message_id integer PRIMARY KEY AUTOINCREMENT,message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)",
            "CREATE INDEX IF NOT EXISTS table_feedback_message_index on table_feedback_message(message_time);"
        )
        // 界面访问时长
        HubDatabaseHelper.createTableAndIndex(
            db,
            "CREATE TABLE IF NOT EXISTS table_page_during_info(uid TEXT,duration long,zero_time long,type INTEGER,state INTEGER,modify_time long);",
            "CREATE INDEX IF NOT EXISTS table_page_during_info_index on table_page_during_info(uid,type,state);"
        )
        // 同步版本记录
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_sync_data_version_info(uid TEXT,serverTag TEXT,version TEXT,modify_time TEXT,PRIMARY KEY (uid,serverTag) );"
        )
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_operation_ad_info(nid long PRIMARY KEY NOT NULL,type integer,weight integer,show_count integer DEFAULT 0,click_count integer DEFAULT 0,last_time long DEFAULT 0,data TEXT NOT NULL);"
        )
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_app_resource_info(res_group TEXT NOT NULL,res_key_md5 TEXT NOT NULL,res_key TEXT,res_value_md5 TEXT,res_value BLOB,PRIMARY KEY (res_group,res_key_md5) );"
        )
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_home_module_info(uid TEXT,dtype INTEGER,state INTEGER,modify_time long,PRIMARY KEY (uid,dtype) );"
        )
        HubDatabaseHelper.createTableIfAbsent(
            db, "CREATE TABLE IF NOT EXISTS table_learning_record_info(uid TEXT,gid TEXT,type INT,zero_time LONG,uwid TEXT DEFAULT 0,status TEXT DEFAULT 0,content TEXT DEFAULT 0,state INT,modify_time LONG,PRIMARY KEY (uid,gid,type,zero_time,uwid,status));"
        )
        // Subclass tables are created after all the base tables.
        databaseCallback?.onCreate(db)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so the companion reference is ready for the registration below and for any
        // code reached from this onCreate.
        application = this
        // The start time measures onCreate and is logged at the end. In the log setup, the client
        // id supplier returns null until the hub db file exists.
        val startTime = System.currentTimeMillis()
        // 初始化日志框架
        WelderexLogApi.initAppLog(
            this,
            { report -> WelderexAppRequestApi.uploadLogData(report) },
            { if (HubDatabaseHelper.isDbFileExist()) WelderexAppEnvApi.clientId else null },
            { WelderexAppEnvApi.channel }
        )
        // 监听Activity生命周期
        registerActivityLifecycleCallbacks(application.activityLifecycleCallback)
        // 监听App生命周期
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            WelderexLogApi.dLog("[LIFECYCLE]=onStateChanged() event=$event")
            // isAppUiHidden starts false, so the first ON_RESUME at launch does not call
            // onAppForeground. Example: ON_STOP sets it true and calls onAppBackground once, a
            // second ON_STOP does nothing, and the next ON_RESUME sets it false and calls
            // onAppForeground.
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (isAppUiHidden) {
                        // App从隐藏状态切换到前台
                        isAppUiHidden = false
                        onAppForeground()
                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    // to background
                    if (!isAppUiHidden) {
                        isAppUiHidden = true
                        onAppBackground()
                    }
                }
                else -> {}
            }
        })

        // App初始化回调
        onAppInitialized()
        WelderexLogApi.nLog("[statistics][app][onCreate()][${System.currentTimeMillis() - startTime}]")
    }


    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The level is mapped to a string resource only for the log line; unlisted levels log an
        // empty message.
        val msg = when (level) {
            TRIM_MEMORY_UI_HIDDEN -> getString(HubStrings.trim_memory_ui_hidden)  //释放 UI 占用的资源。这是您可以收到的第一个回调。
            TRIM_MEMORY_RUNNING_MODERATE -> getString(HubStrings.trim_memory_running_moderate)     //应用程序在前台开始运行，系统开始运行明显的内存压力。
            TRIM_MEMORY_RUNNING_LOW -> getString(HubStrings.trim_memory_running_low)          //手机内存低
            TRIM_MEMORY_RUNNING_CRITICAL -> getString(HubStrings.trim_memory_running_critical)    //手机内存没有了
            TRIM_MEMORY_BACKGROUND -> getString(HubStrings.trim_memory_background)          //手机运行在低内存状态下，系统开始杀后台进程。
            TRIM_MEMORY_MODERATE -> getString(HubStrings.trim_memory_moderate)            //手机运行在内存不足，后台进程的一半已被杀死。
            TRIM_MEMORY_COMPLETE -> getString(HubStrings.trim_memory_complete)           //手机运行在内存不足，后台进程大部分已被杀死。
            else -> ""
        }
        WelderexLogApi.nLog("[LIFECYCLE]=onTrimMemory level=$level isAppUiHidden=${isAppUiHidden} msg=${msg}")
    }

    /**
     * Supplies the WorkManager configuration, through Configuration.Provider, with INFO as the
     * minimum logging level.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()

    companion object {

        //当前App
        @SuppressLint("StaticFieldLeak")
        lateinit var application: AppBaseApplication

        // @Volatile makes a write from one thread visible to the lifecycle handlers and
        // getDatabase on other threads.
        @Volatile
        var isAppFrameworkInitialized = false

    }

    /** Opens the dictionary app (this host) on the module of the given dtype. */
    open fun startDictApp(activity: android.app.Activity, dtype: String?) {
        // Restarts this package's own launch intent with a dtype extra; if the package has no
        // launch intent, nothing happens.
        packageManager.getLaunchIntentForPackage(packageName)?.let { activity.startActivity(it.putExtra("dtype", dtype)) }
    }

    /** The activity and handler of a pay flow that waits for an activity result (Huawei IAP); PayManager clears them. */
    var payActivity: Activity? = null
    /**
     * The handler is untyped and only stored here; nothing in this class reads either field.
     */
    var payResultHandler: Any? = null

    fun setPayCallback(activity: Activity?, handler: Any?) {
        // Overwrites the previous pair; passing two nulls clears it.
        payActivity = activity
        payResultHandler = handler
    }
}
