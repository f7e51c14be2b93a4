/*
 * Receives connectivity broadcasts and sorts the active network into Wi-Fi, mobile (any active
 * non-Wi-Fi type) or none. It compares the result with the state kept from the previous broadcast
 * and tells the optional listener about switches to mobile, loss and recovery. Recovery also calls
 * the application's network-resume hook.
 */
package com.welderex.framework.repo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import welderex.hub.NetworkStatusListener

/**
 * description 网络状态监听
 */
class AppNetworkChangeReceiver constructor(
    var statusListener: NetworkStatusListener? = null
) :
    BroadcastReceiver() {

    /**
     * Both flags stay null until the first broadcast is handled, so the first broadcast has
     * nothing to compare with and never counts as a recovery.
     */
    private var mobileConnected: Boolean? = null
    private var wifiConnected: Boolean? = null
    private val logTag by lazy { AppNetworkChangeReceiver::class.java.simpleName }
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        try {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val activeNetInfo = connectivityManager.activeNetworkInfo
            val mobile = activeNetInfo != null &&
                    activeNetInfo.type != ConnectivityManager.TYPE_WIFI
            val wifi = activeNetInfo != null &&
                    activeNetInfo.type == ConnectivityManager.TYPE_WIFI
            WelderexLogApi.debug(logTag, "$logTag->onReceive() wifi $wifiConnected->$wifi mobile $mobileConnected->$mobile")
            // Example: Wi-Fi, then none, then mobile. The third broadcast finds mobileConnected
            // false, so it reports the switch to mobile, and because both stored flags are false
            // it also reports a recovery.
            if (mobile) {
                if (null == mobileConnected) {
                    WelderexLogApi.nLog("$logTag->onReceive() 当前使用的移动网络")
                    statusListener?.onSwitchToMobile()
                } else if (mobileConnected != true) {
                    WelderexLogApi.nLog("$logTag->onReceive() 切换到移动网络")
                    statusListener?.onSwitchToMobile()
                }
            }
            // Reported on every broadcast that finds no active network, not only on the first
            // loss.
            if (!wifi && !mobile) {
                WelderexLogApi.nLog("$logTag->onReceive() 当前网络异常")
                statusListener?.onNetworkStatus(false)
            }
            if (null == mobileConnected || null == wifiConnected) {
                WelderexLogApi.nLog("$logTag->onReceive() 当前网络正常")
            } else if (mobileConnected == false && wifiConnected == false && (wifi || mobile)) {
                WelderexLogApi.nLog("$logTag->onReceive() 网络恢复")
                statusListener?.onNetworkStatus(true)
                //启动网络状态恢复
                AppBaseApplication.application.onNetworkResume()
            }
            // The state is stored last so the checks above compare against the previous broadcast;
            // if anything above throws, the old state is kept.
            mobileConnected = mobile
            wifiConnected = wifi
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }
    }
}
