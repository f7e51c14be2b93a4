package com.welderex.account

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AccountRoutes
import standin.StandInServer
import welderex.hub.AccountApi

/** One stand-in server for the account tests (the app keeps the base it reads first), online device, helpers. */
object AccountHost {
    private var current: StandInServer? = null

    fun use() {
        val server = current?.takeIf { it.isRunning } ?: StandInServer.start().also { current = it }
        System.setProperty("welderex.api.base", server.baseUrl())
    }

    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun idleUntil(cond: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(50)
        }
        error("condition not reached")
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** Signs in with a phone and the code the stand-in issued for it. */
    fun signInByPhone(phone: String) {
        check(AccountApi.sendCode(phone, false).state == 1)
        check(AccountApi.loginByMobile(phone, AccountRoutes.lastCode(phone), null, 5).state == 1)
    }
}
