/*
 * Tracks the default network from system callbacks and relays changes to listeners held in a
 * copy-on-write list, so adding a listener during a callback is allowed. Only a move from lost to
 * available counts as a resume, so the first onAvailable after registration notifies no one.
 */
package welderex.hub

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 默认网络回调 ( API 24+ ), 网络恢复时通知监听者并调用 onNetworkResume()
 */
class NetworkStateCallback : ConnectivityManager.NetworkCallback() {

    private val listeners = CopyOnWriteArrayList<NetworkStatusListener>()

    // null: 尚未收到回调
    private var available: Boolean? = null
    private var mobile: Boolean? = null

    fun addListener(listener: NetworkStatusListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun onAvailable(network: Network) {
        val wasAvailable = available
        available = true
        if (wasAvailable == false) {
            WelderexLogApi.nLog("NetworkStateCallback->onAvailable() 网络恢复")
            listeners.forEach { it.onNetworkStatus(true) }
            AppBaseApplication.application.onNetworkResume()
        }
    }

    override fun onLost(network: Network) {
        available = false
        mobile = null
        WelderexLogApi.nLog("NetworkStateCallback->onLost() 当前网络异常")
        listeners.forEach { it.onNetworkStatus(false) }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val isMobile = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Since onLost resets mobile, returning to cellular after a drop reports the switch again,
        // while repeated capability updates on cellular report it once.
        if (isMobile && mobile != true) {
            WelderexLogApi.nLog("NetworkStateCallback->onCapabilitiesChanged() 切换到移动网络")
            listeners.forEach { it.onSwitchToMobile() }
        }
        mobile = isMobile
    }
}
