package cn.telleto.android.digitize.memo

import com.welderex.framework.StandInHost
import com.welderex.framework.base.AppBaseApplication
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.shadows.ShadowLog
import welderex.hub.AppInitializer
import welderex.hub.MemoDatabase

/**
 * Notebook tests run under the manifest's DigitizeApplication with every API host pointed at the stand-in
 * server, and make scb.db's tables as the start screen does (AppInitializer.init on a first start).
 */
abstract class MemoTestBase {
    @Before
    fun tables() {
        ShadowLog.stream = System.out
        MemoDatabase.close() // a handle kept from an earlier test points at that test's files
        AppInitializer.init(AppBaseApplication.application, true)
    }

    companion object {
        /** One server for the whole run, never stopped, so no late background call finds the property unset. */
        @JvmStatic @BeforeClass
        fun startServer() { if (System.getProperty("welderex.api.base") == null) StandInHost.start() }
    }
}
