package welderex.hub

import com.welderex.log.api.WelderexLogApi
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

class DnsLoggingListener : EventListener() {

    /**
     * javaClass is the runtime class, so a subclass logs under its own name.
     */
    private val logTagLazy = lazy {
        javaClass.simpleName
    }

    private fun logTag(): String = logTagLazy.value

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        // Logs the connected IP next to the host named in the request URL.
        val host = inetSocketAddress.address.hostAddress
        val domain = call.request().url().host()
        // Requests with an empty host are not logged.
        if (domain.isNotEmpty()) {
            WelderexLogApi.nLog("welderex dns connect success $domain->$host")
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException,
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        // Same log format as connectEnd, so a failed attempt can be paired with its host.
        val host = inetSocketAddress.address.hostAddress
        val domain = call.request().url().host()
        if (domain.isNotEmpty()) {
            WelderexLogApi.nLog("welderex dns connect failed $domain->$host")
        }
    }

    /**
     * These two overrides only call super and add no logging.
     */
    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
    ) {
        super.connectStart(call, inetSocketAddress, proxy)
    }

    override fun proxySelectStart(call: Call, url: HttpUrl) {
        super.proxySelectStart(call, url)
    }

    override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) {
        super.proxySelectEnd(call, url, proxies)
        // Logs the proxy list chosen for every call at debug level.
        WelderexLogApi.debug(logTag(), "[dns][proxy] url=$url proxies=$proxies")
    }
}
