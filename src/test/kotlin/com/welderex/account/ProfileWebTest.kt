package com.welderex.account

import android.widget.FrameLayout
import android.widget.TextView
import cn.telleto.android.digitize.wys_modern_german.R
import cn.telleto.android.digitize.settings.SettingsHost
import cn.telleto.android.digitize.settings.SettingsHost.idleUntil
import com.welderex.account.AccountHost.click
import com.welderex.account.AccountHost.type
import com.welderex.account.ui.WelderexSetUserInfoWebActivity
import com.welderex.account.ui.WelderexSetUserNameActivity
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.web.view.WelderexWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** M10: the profile page's web view loads the local page, which the activity serves itself with the user's nickname (M9 changes it). */
@RunWith(RobolectricTestRunner::class)
class ProfileWebTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AccountHost.use()
    }

    @After fun signOut() = WelderexAppAccountApi.quitCurrentAccount()

    @Test
    fun servesTheLocalPage() {
        AccountHost.signInByPhone("13600000041")
        val a = Robolectric.buildActivity(WelderexSetUserInfoWebActivity::class.java).setup().get()
        assertEquals(a.getString(R.string.setUserInfoTitle), a.findViewById<TextView>(R.id.titleText)!!.text.toString())
        // The web view is the first child that the activity adds to webContainer.
        val web = a.findViewById<FrameLayout>(R.id.webContainer)!!.getChildAt(0) as WelderexWebView
        assertEquals("https://localhost/index.html", shadowOf(web).lastLoadedUrl)
        // Any URL other than the local page gets null, so only that one page is served by the
        // activity.
        assertNull(a.onRequest("https://example.org/other.html"))
        // html/userinfo.html of the UI-resources package installed at start, the marker replaced by the user's JSON
        val page = { a.onRequest("https://localhost/index.html")!!.reader().readText() }
        // Before the rename the user's JSON is embedded after "var p = " and holds no "Lena".
        assertTrue(page().startsWith("<html>") && page().contains("var p = {\"uid\":") && !page().contains("Lena"))

        // The name screen needs to reach the server, so the test goes online just before opening
        // it.
        SettingsHost.online()
        val n = Robolectric.buildActivity(WelderexSetUserNameActivity::class.java).setup().get()
        type(n, R.id.nameInput, "Lena")
        click(n, R.id.submitButton)
        idleUntil { n.isFinishing }
        assertTrue(page().contains("\"nickname\":\"Lena\""))
    }
}
