/*
 * Routes WebSocket operations through one lazily created DefaultAppSocketImpl held in the
 * companion object, so every caller shares the same connection object. Each method fetches that
 * instance through the synchronized getter before delegating to it.
 */
package com.welderex.framework.api

import com.welderex.request.listener.AppSocketImpl
import com.welderex.request.pojo.WebSocketResult
import welderex.hub.DefaultAppSocketImpl

class WelderexAppSocketApi {
    companion object {
        private var appSocketImpl: AppSocketImpl? = null

        private val TAG by lazy { WelderexAppSocketApi::class.java.simpleName }



        /**
         * Synchronized because startConnecting reaches this getter from a worker task while other
         * calls may come from the caller's thread. Without it, two threads could each see null and
         * create separate instances.
         */
        @Synchronized
        private fun getAppSocketImpl(): AppSocketImpl? {
            // 检查是否已经初始化
            if (appSocketImpl == null) {
                // 如果未初始化，则创建并赋值
                appSocketImpl = DefaultAppSocketImpl()
            }
            return appSocketImpl
        }

        /**
         * The default code 1000 is the WebSocket normal-closure code.
         */
        fun disconnect(code:Int = 1000,reason: String? = null){
            getAppSocketImpl()?.disconnect(code,reason)
        }

        fun isConnectingEnable(): Boolean {
            return getAppSocketImpl()?.isConnectingEnable() ?: false
        }

        fun request(message: ByteArray,callback: (result: WebSocketResult.RequestSuccess<ByteArray>?, error: WebSocketResult.RequestError?) -> Unit) {
            getAppSocketImpl()?.request(message,callback)
        }

        fun sendMessage(message: ByteArray) {
            getAppSocketImpl()?.sendMessage(message)
        }

        fun startConnecting(isReconnectionMode: Boolean = false) {
            // Connecting runs as a task on WelderexAppThreadApi, so this returns before the attempt
            // starts. The other members run on the caller's thread.
            WelderexAppThreadApi.executeTask {
                getAppSocketImpl()?.startConnecting(isReconnectionMode)
            }
        }


    }
}
