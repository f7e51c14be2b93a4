package cn.telleto.android.digitize.memo

import com.welderex.framework.StandInHost
import com.welderex.framework.base.AppBaseApplication
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import welderex.hub.AppInitializer

/**
 * Notebook tests run under the manifest's DigitizeApplication with every API host pointed at the stand-in
 * server, and make scb.db's tables as the start screen does (AppInitializer.init on a first start).
 */
abstract class MemoTestBase {
    @Before
    fun tables() {
        ShadowLog.stream = System.out
        AppInitializer.init(AppBaseApplication.application, true)
    }

    companion object {
        private var server: StandInServer? = null

        @JvmStatic @BeforeClass
        fun startServer() { server = StandInHost.start() }

        @JvmStatic @AfterClass
        fun stopServer() { server?.let { StandInHost.stop(it) } }
    }
}
