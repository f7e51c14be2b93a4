package welderex.hub

/**
 * 网络状态变更监听
 */
interface NetworkStatusListener {
    // 切换到移动网络
    fun onSwitchToMobile()

    // 网络可用 / 不可用
    fun onNetworkStatus(available: Boolean)
}
