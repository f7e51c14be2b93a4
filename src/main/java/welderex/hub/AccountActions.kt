/*
 * Declares lifecycle, context attach, result callback, sign-in and refresh operations;
 * implementations supply all behavior.
 */
package welderex.hub

import android.content.Context

interface AccountActions {
    fun start()
    fun stop()
    fun attach(context: Context)
    fun setCallback(aCallback: ResultCallback?)

    fun signIn(aAccount: String, aPwd: String, aAccessToken: String?, aInviteCode: String?)
    fun refresh()
}
