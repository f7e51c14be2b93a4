package com.welderex.framework

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.welderex.framework.api.WelderexAppLaunchApi
import com.welderex.framework.base.AppBaseApplication
import org.robolectric.shadows.ShadowLooper
import org.sqlite.database.sqlite.SQLiteDatabase
import standin.StandInServer
import welderex.hub.HubDatabaseHelper

/** Starts the framework (as FrameworkStartTest) with every API host pointed at a stand-in server. */
object StandInHost {
    fun start(): StandInServer {
        val server = StandInServer.start()
        System.setProperty("welderex.api.base", server.baseUrl())
        return server
    }

    fun stop(server: StandInServer) {
        server.stop()
    }

    /** initAppFrameworkModule, then waits for the server-config worker it enqueues; returns that worker's end state. */
    fun initFramework(): WorkInfo.State {
        WelderexAppLaunchApi.initAppFrameworkModule(
            atypeId = 8009, atypeName = "wys_modern_german", grant = "8009", isShangdi = false, serverTag = null,
            enableDebug = false, needInitAse = false,
            dbLoadListener = object : HubDatabaseHelper.Companion.OnDbVersionChangeListener {
                override fun onCreate(db: SQLiteDatabase?) {}
                override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
            })
        return awaitStartWork()
    }

    /** Waits for the server-config worker that the framework's start enqueues; returns its end state. */
    fun awaitStartWork(): WorkInfo.State {
        val wm = WorkManager.getInstance(AppBaseApplication.application)
        repeat(400) {
            ShadowLooper.idleMainLooper()
            val info = wm.getWorkInfosForUniqueWork("AppServerConfigWorker").get().firstOrNull()
            if (info != null && info.state.isFinished) return info.state
            Thread.sleep(50)
        }
        error("AppServerConfigWorker did not finish")
    }
}
