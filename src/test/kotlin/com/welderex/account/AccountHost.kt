package com.welderex.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import standin.AccountRoutes
import standin.StandInServer
import welderex.hub.AccountApi

/** One stand-in server for the account tests (the app keeps the base it reads first), and helpers. */
object AccountHost {
    private var current: StandInServer? = null

    fun use() {
        val server = current?.takeIf { it.isRunning } ?: StandInServer.start().also { current = it }
        System.setProperty("welderex.api.base", server.baseUrl())
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** Signs in with a phone and the code the stand-in issued for it. */
    fun signInByPhone(phone: String) {
        check(AccountApi.sendCode(phone, false).state == 1)
        check(AccountApi.loginByMobile(phone, AccountRoutes.lastCode(phone), null, 5).state == 1)
    }
}
