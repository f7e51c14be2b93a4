package com.welderex.framework

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppLaunchApi
import com.welderex.framework.base.AppBaseApplication
import org.sqlite.database.sqlite.SQLiteDatabase
import welderex.hub.HubDatabaseHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** F1 and F3: the framework starts from an Application, and an unpaid user holds no licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class FrameworkStartTest {
    class HostApp : AppBaseApplication() {
        override fun onParamsChanged(params: HashMap<String, String>) {}
        override fun onAppMqttEvent(eventType: Int, eventMsg: String?) {}
        override fun onAppReady() {}
    }

    @Test
    fun initAppFrameworkModuleStartsTheFrameworkAndGrantsNothing() {
        WelderexAppLaunchApi.initAppFrameworkModule(
            atypeId = 8009, atypeName = "wys_modern_german", grant = "8009", isShangdi = false, serverTag = null,
            enableDebug = false, needInitAse = false,
            dbLoadListener = object : HubDatabaseHelper.Companion.OnDbVersionChangeListener {
                override fun onCreate(db: SQLiteDatabase?) {}
                override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
            })
        assertTrue(AppBaseApplication.isAppFrameworkInitialized)
        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
    }
}
