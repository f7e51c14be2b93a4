/*
 * Resolves hostnames for OkHttp by merging answers from an HttpDns SDK service and a local
 * host-to-IP priority table, with the system resolver as the fallback. startWelderexHttpDnsService
 * must run first. It stores the context, seeds IpPriorityCache from parseDnsData if the cache is
 * not yet initialized, and creates the shared httpdns service once. lookup then collects addresses
 * from the SDK and from the cache, IPv6 before IPv4, and uses Dns.SYSTEM only when nothing was
 * found or a proxy is set. updateWelderexDnsData sends later server payloads through the same
 * parser into the cache, and the parser saves each payload version in DnsPreferences.
 */
package com.welderex.request.api

import android.content.Context
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.alibaba.sdk.android.httpdns.InitConfig
import com.alibaba.sdk.android.httpdns.RequestIpType
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog
import com.welderex.log.api.WelderexLogApi
import com.welderex.log.pojo.AppIpPriorityInfo
import com.welderex.request.repo.AppNcNativeApi
import welderex.hub.PreferenceDelegate as DnsPreferences
import welderex.hub.IpPriorityCache
import okhttp3.Dns
import java.lang.ref.WeakReference
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import org.json.JSONObject

/**
 * 请求dns解析：接入阿里云httpdns
 */
class WelderexRequestDns : Dns {

    /**
     * Companion state is static, so every WelderexRequestDns object shares the same httpdns
     * service, contextRef and fixed-IP host lists.
     */
    companion object {
        private var instance: WelderexRequestDns? = null
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): WelderexRequestDns {
            if (instance == null) {
                instance = WelderexRequestDns()
            }
            return instance!!
        }

        // Httpdns SDK对象
        var httpdns: HttpDnsService? = null
        // 上下文
        var contextRef: WeakReference<Context>? = null

        /**
         * Passed to configHostWithFixedIp when isShangdii is false; the list is built on first
         * access.
         */
        private val fixIpHostsWelderex: List<String> by lazy {
            listOf(
                "log.primary.example", "center.primary.example", "uc.primary.example", "grant.primary.example", "coupon.primary.example",
                "pay.primary.example", "datacenter.primary.example", "passport.primary.example", "cms.primary.example", "ccms.primary.example",
                "jycs.primary.example", "hduc.primary.example", "asr.primary.example"
            )
        }
        /**
         * Passed to configHostWithFixedIp when isShangdii is true.
         */
        private val fixIpHostsShangdii: List<String> by lazy {
            listOf(
                "log.secondary.example", "center.secondary.example", "uc.secondary.example", "grant.secondary.example", "coupon.secondary.example",
                "pay.secondary.example", "datacenter.secondary.example", "passport.secondary.example", "cms.secondary.example", "ccms.secondary.example",
                "jycs.secondary.example", "hduc.secondary.example", "asr.secondary.example"
            )
        }
    }

    /**
     * Holds the runtime simple class name, computed once per instance and used as the tag for
     * exception and debug logs.
     */
    private val TAG: String by lazy { javaClass.simpleName }

    /**
     * Returns the first label, so "uc.primary.example" gives "uc". With no dot, indexOf returns
     * -1, substring(0, -1) throws, and the catch logs the exception and returns the whole
     * hostname.
     */
    fun getApiByHost(hostname: String) =
        try {
            hostname.substring(0, hostname.indexOf("."))
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
            hostname
        }

    /**
     * Returns everything after the first dot, so "uc.primary.example" gives "primary.example".
     * With no dot, indexOf returns -1, the start becomes 0, and the whole hostname comes back
     * without an exception.
     */
    fun getDomainByHost(hostname: String) =
        try {
            hostname.substring(hostname.indexOf(".") + "." .length)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
            hostname
        }

    /**
     * Splits the host into api and domain with the two helpers above and asks IpPriorityCache for
     * the IPv6 or IPv4 list for that pair; the result may be null.
     */
    private fun getIpForHost(host: String, isIpV6: Boolean): List<String>? {
        val api = getApiByHost(host)
        val domain: String = getDomainByHost(host)
        return IpPriorityCache.getIpList(api, domain, isIpV6)
    }

    /**
     * 是否设置代理
     */
    private fun hasProxy(): Boolean {
        // Reads the JVM system properties http.proxyHost and http.proxyPort. A proxy counts only
        // when both are set; any exception, such as a SecurityException, is logged and treated as
        // no proxy.
        try {
            val proxyHost = System.getProperty("http.proxyHost")
            val proxyPort = System.getProperty("http.proxyPort")
            return proxyHost != null && proxyPort != null
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return false
    }

    private fun ipToInetAddressList(ip: String?): Array<InetAddress>? {
        // A null or empty string gives null, so callers skip the entry instead of resolving an
        // empty name.
        if (null == ip || 0 == ip.length) {
            return null
        }
        return try {
            // A literal IP string is parsed without a network query. A non-literal name would go
            // through the system resolver here.
            InetAddress.getAllByName(ip)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
            null
        }
    }

    /**
     * IPv6 counts as usable as soon as any interface has an IPv6 address that is neither loopback
     * nor multicast. A failure while enumerating interfaces gives false, so lookup then skips
     * every IPv6 source.
     */
    private fun isIpv6Supported(): Boolean {
        try {
            val enumeration = NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val ni = enumeration.nextElement()
                val ads = ni.inetAddresses
                while (ads.hasMoreElements()) {
                    val addr = ads.nextElement()
                    if (addr is Inet6Address) {
                        if (!addr.isLoopbackAddress() && !addr.isMulticastAddress()) {
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return false
    }

    /**
     * 根据产品配置的域名优先级，生成host-ip映射列表
     */
    private fun parseDnsData(context: Context, isShangdii: Boolean, dnsdata: String?, isProduction: Boolean): List<AppIpPriorityInfo> {
        val ipList = ArrayList<AppIpPriorityInfo>()
        try {
            // With no payload and isProduction true, the JSON comes from
            // AppNcNativeApi.h(isShangdii). A given payload is used as is, and when there is
            // neither, an empty list is returned.
            val data = if (null == dnsdata && isProduction) AppNcNativeApi.h(isShangdii) else dnsdata
            if (null == data || 0 == data.length) {
                WelderexLogApi.error(TAG, "[dns] getDnResolvesDataList() failed dnsData is null")
                return ipList
            }
            // Expected shape: "data" holds "ver", "push", "host" and a "list" object keyed by api
            // name, each entry with optional "v4"/"v6" arrays and "push"/"host" strings. Malformed
            // JSON throws here, and the catch returns the empty list.
            val json = JSONObject(data)
            val dataObj = json.optJSONObject("data")
            if (null == dataObj) {
                WelderexLogApi.eLog("[dns] getDnResolvesDataList() failed data is null")
                return ipList
            }
            val ver = dataObj.optString("ver")
            var http: String? = AppNcNativeApi.i(isShangdii)
            var https: String? = AppNcNativeApi.j(isShangdii)
            // optString returns "" rather than null for a missing key, so an absent push only
            // fails the length checks below.
            var push = dataObj.optString("push")
            //如果和IpPriorityData中的默认域名配置相同，则不做IpPriorityData的插入
            if (null != push && 0 != push.length) {
                // If the top-level push domain equals the value from i or j, that value is
                // dropped, so no second set of rows is added for the same domain.
                if (push == http) {
                    http = null
                }
                if (push == https) {
                    https = null
                }
            }
            //默认Host
            val dostHost = dataObj.optString("host")
            val listObj = dataObj.optJSONObject("list")
            if (null != listObj && listObj.length() > 0) {
                // The version is saved only when the list has entries, so an empty list leaves
                // getDnsDataVer returning the previous version.
                DnsPreferences.setVersion(context, ver)
                val it: MutableIterator<*> = listObj.keys()
                while (it.hasNext()) {
                    val api = it.next() as String
                    // List members that are not JSON objects are skipped.
                    val apiObj = listObj.optJSONObject(api) ?: continue
                    val v4 = apiObj.optJSONArray("v4")
                    val v6 = apiObj.optJSONArray("v6")

                    var domain: String? = apiObj.optString("push")
                    var host = apiObj.optString("host")
                    //如果和IpPriorityData中的默认域名配置相同，则不做IpPriorityData的插入
                    if (null != domain && 0 < domain.length) {
                        // An api's own domain that equals push is cleared, because the push rows
                        // below already cover that domain.
                        if (domain == push) {
                            domain = null
                        }
                    }
                    // Host fallback order: the api's "host", then its domain, then the top-level
                    // "host". For example, an empty host with domain "b.example" gives host
                    // "b.example".
                    if (0 == host.length) {
                        if (null != domain && 0 != domain.length) {
                            host = domain
                        } else {
                            host = dostHost
                        }
                    }
                    // For each address at index i, up to four rows are added: own domain at 31 -
                    // i, push and the http value at 21 - i, and the https value at 11 - i. With
                    // two v4 addresses, the domain rows get 31 and 30, the push rows 21 and 20,
                    // and the https rows 11 and 10.
                    if (null != v4 && 0 < v4.length()) {
                        val size = v4.length()
                        for (i in 0 until size) {
                            if (null != domain && 0 != domain.length) {
                                val data_4:AppIpPriorityInfo
                                data_4 = AppIpPriorityInfo()
                                data_4.api = api
                                data_4.domain = domain
                                data_4.host = host
                                data_4.ip = v4.optString(i)
                                data_4.ipv6 = 0
                                data_4.priority = 31 - i
                                ipList.add(data_4)
                            }
                            if (null != push && 0 != push.length) { //增加push默认配置
                                val new_sub:AppIpPriorityInfo
                                new_sub = AppIpPriorityInfo()
                                new_sub.api = api
                                new_sub.domain = push
                                new_sub.host = host
                                new_sub.ip = v4.optString(i)
                                new_sub.ipv6 = 0
                                new_sub.priority = 21 - i
                                ipList.add(new_sub)
                            }
                            if (null != http && 0 != http.length) {
                                val http_4:AppIpPriorityInfo
                                http_4 = AppIpPriorityInfo()
                                http_4.api = api
                                http_4.host = host
                                http_4.domain = http
                                http_4.ip = v4.optString(i)
                                http_4.ipv6 = 0
                                http_4.priority = 21 - i
                                ipList.add(http_4)
                            }
                            if (null != https && 0 != https.length) {
                                val https_4:AppIpPriorityInfo
                                https_4 = AppIpPriorityInfo()
                                https_4.api = api
                                https_4.host = host
                                https_4.domain = https
                                // The https rows store an empty ip string instead of the address
                                // at index i.
                                https_4.ip = ""
                                https_4.priority = 11 - i
                                ipList.add(https_4)
                            }
                        }
                    } else {
                        // Without v4 addresses, at most one row is added: the api's own domain
                        // with an empty ip and priority 31. Push, http and https rows are added
                        // only when an address array has entries.
                        if (null != domain && 0 != domain.length) {
                            val data_4:AppIpPriorityInfo
                            data_4 = AppIpPriorityInfo()
                            data_4.api = api
                            data_4.host = host
                            data_4.domain = domain
                            data_4.ip = ""
                            data_4.priority = 31
                            ipList.add(data_4)
                        }
                    }
                    // Mirrors the v4 branch with ipv6 = 1, so an api with both arrays yields
                    // separate IPv4 and IPv6 rows at the same priorities.
                    if (null != v6 && 0 < v6.length()) {
                        val size = v6.length()
                        for (i in 0 until size) {
                            if (null != domain && 0 != domain.length) {
                                val data_6:AppIpPriorityInfo
                                data_6 = AppIpPriorityInfo()
                                data_6.api = api
                                data_6.host = host
                                data_6.domain = domain
                                data_6.ip = v6.optString(i)
                                data_6.ipv6 = 1
                                data_6.priority = 31 - i
                                ipList.add(data_6)
                            }
                            if (null != push && 0 != push.length) {
                                val new_sub:AppIpPriorityInfo
                                new_sub = AppIpPriorityInfo()
                                new_sub.api = api
                                new_sub.host = host
                                new_sub.domain = push
                                new_sub.ip = v6.optString(i)
                                new_sub.ipv6 = 1
                                new_sub.priority = 21 - i
                                ipList.add(new_sub)
                            }
                            if (null != http && 0 != http.length) {
                                val http_6:AppIpPriorityInfo
                                http_6 = AppIpPriorityInfo()
                                http_6.api = api
                                http_6.host = host
                                http_6.domain = http
                                http_6.ip = v6.optString(i)
                                http_6.ipv6 = 1
                                http_6.priority = 21 - i
                                ipList.add(http_6)
                            }
                            if (null != https && 0 != https.length) {
                                val https_6:AppIpPriorityInfo
                                https_6 = AppIpPriorityInfo()
                                https_6.api = api
                                https_6.host = host
                                https_6.domain = https
                                https_6.ip = ""
                                https_6.priority = 11 - i
                                ipList.add(https_6)
                            }
                        }
                    } else {
                        // As in the v4 branch, an api with no v6 addresses adds only a domain row
                        // with an empty ip at priority 31.
                        if (null != domain && 0 != domain.length) {
                            val data_6:AppIpPriorityInfo
                            data_6 = AppIpPriorityInfo()
                            data_6.api = api
                            data_6.host = host
                            data_6.domain = domain
                            data_6.ip = ""
                            data_6.priority = 31
                            ipList.add(data_6)
                        }
                    }
                }
            } else {
                // A missing or empty list logs the version and returns an empty list without
                // saving that version.
                WelderexLogApi.dLog("[dns] getDnResolvesDataList() ver=$ver data-list is null")
            }
        } catch (e: Exception) {
            // An exception partway through returns the rows built so far instead of an empty list.
            WelderexLogApi.exception(TAG, e)
        }
        return ipList
    }

    /**
     * 初始化阿里云httpdns配置信息
     */
    fun startWelderexHttpDnsService(
        applicationContext: Context,
        isShangdii: Boolean = true,
        serverTag:String,
        delta: Long/*时间差*/
    ) {
        WelderexLogApi.nLog("startWelderexHttpDnsService() Context=$applicationContext isShangdii=$isShangdii delta=$delta")
        // The weak reference is replaced on every call, even when serverTag ends the method early,
        // so publicIp reads and writes through the latest context.
        contextRef?.clear()
        contextRef = WeakReference(applicationContext)

        // A non-empty serverTag stops setup after the context is stored, so neither the cache nor
        // httpdns is initialized.
        if (serverTag.isNotEmpty()) {
            WelderexLogApi.wLog("startWelderexHttpDnsService() not support serverTag=$serverTag")
            return
        }
        //初始化本地域名缓存，已初始化过则不再处理
        if (!IpPriorityCache.isLocalInitialized()) {
            // Past the check above, serverTag is empty, so isProduction is true and parseDnsData
            // reads from h. The second argument is false here and true in updateWelderexDnsData.
            IpPriorityCache.initIpPriorityData(parseDnsData(applicationContext, isShangdii, null, serverTag.isEmpty()), false)
        }
        // The SDK service is created only once. Later calls with a different isShangdii or delta
        // do not change its config, fixed-IP hosts or auth time.
        if (httpdns == null) {
            // The SDK config uses HTTP rather than HTTPS, allows cached and expired IPs, and sets
            // a 1500 ms timeout. buildFor registers the config under the value from f, the same
            // value later passed to getService as the account id.
            InitConfig.Builder()
                .setEnableHttps(false)
                .setEnableCacheIp(true)
                .setEnableExpiredIp(true)
                .setTimeout(1500)
                .configCacheTtlChanger { host, type, ttl ->
                    WelderexLogApi.debug(TAG, "[dns] host=$host ttl=$ttl ipType=${type?.name}")
                    // Every TTL the SDK reports is replaced with 86400 seconds, one day, whatever
                    // the host or IP type.
                    86400
                }
                .configHostWithFixedIp(if (isShangdii) fixIpHostsShangdii else fixIpHostsWelderex)
                .buildFor(AppNcNativeApi.f(isShangdii))
            val accountId: String = AppNcNativeApi.f(isShangdii)
            val secretKey: String = AppNcNativeApi.g(isShangdii)
            // The service uses the results of f and g as account id and secret key, matching the
            // account the config was built for.
            httpdns = HttpDns.getService(applicationContext, accountId, secretKey)

            httpdns?.let {
                it.setPreResolveAfterNetworkChanged(true)
                // Auth time is sent in seconds and corrected by delta. With the clock at
                // 10,000,000 ms and delta 2,000 ms, the SDK receives 10,002.
                it.setAuthCurrentTime((System.currentTimeMillis() + delta) / 1000)
                // SDK logging is enabled only when the app is debuggable, and SDK log lines go to
                // WelderexLogApi.debug.
                HttpDnsLog.enable(WelderexLogApi.isDebuggable())
                HttpDnsLog.setLogger { data -> WelderexLogApi.debug(TAG, "HttpDns->log() data=$data") }
                // Returning hasProxy() makes the SDK skip HttpDns for a host whenever both proxy
                // properties are set, the same test lookup uses.
                it.setDegradationFilter { hostName ->
                    val result = hasProxy()
                    if(result) WelderexLogApi.nLog("[dns] $hostName hasProxy shouldDegradeHttpDNS()")
                    result
                }
            }
        }
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        WelderexLogApi.debug(TAG, "[dns] lookup() hostname=$hostname")
        val list = ArrayList<InetAddress>()
        // With a proxy set, both HttpDns and the cache are skipped, and the final return answers
        // from the system resolver.
        if (hasProxy()) {
            WelderexLogApi.wLog("[dns] http proxy is enabled disable http dns")
        } else {
            var ipv6s: Array<String>? = null
            var ips: Array<String>? = null
            var iPv6s2: List<String>? = null
            var iPv42: List<String>? = null
            var address: List<InetAddress>? = null
            // IPv6 sources are read only when a usable IPv6 interface exists, and their addresses
            // are added to the list before any IPv4 address.
            if (isIpv6Supported()) {
                try {
                    // If httpdns was never created, the safe calls give null and the SDK adds
                    // nothing, leaving the cache and the system resolver.
                    ipv6s = httpdns?.getHttpDnsResultForHostSync(hostname, RequestIpType.v6)?.getIpv6s()
                    WelderexLogApi.nLog("[dns][httpdns] host=$hostname v6ips=${ipv6s?.toList()}")
                    if (null != ipv6s && 0 != ipv6s.size) {
                        for (i in ipv6s.indices) {
                            val i6 = ipToInetAddressList(ipv6s.get(i))
                            if (null != i6 && 0 != i6.size) {
                                // take(3) keeps at most three addresses per parsed entry. Results
                                // from the four sources are appended in order without removing
                                // duplicates.
                                list.addAll(i6.toList().take(3))
                            }
                        }
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                }

                try {
                    // Cached IPv6 entries for the same api and domain pair come after the SDK's
                    // IPv6 answers.
                    iPv6s2 = getIpForHost(hostname, true)
                    if (null != iPv6s2) {
                        for (ss in iPv6s2) {
                            val i6 = ipToInetAddressList(ss)
                            if (null != i6 && 0 != i6.size) {
                                list.addAll(i6.toList().take(3))
                            }
                        }
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                }
            }
            try {
                // IPv4 answers from the SDK follow every IPv6 address, whether or not IPv6 was
                // queried.
                ips = httpdns?.getHttpDnsResultForHostSync(hostname, RequestIpType.v4)?.getIps()
                WelderexLogApi.nLog("[dns][httpdns] host=$hostname v4ips=${ips?.toList()}")
                if (null != ips && 0 != ips.size) {
                    for (i in ips.indices) {
                        val i4 = ipToInetAddressList(ips.get(i))
                        if (null != i4 && 0 != i4.size) {
                            list.addAll(i4.toList().take(3))
                        }
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            try {
                // Cached IPv4 entries come last among the four sources.
                iPv42 = getIpForHost(hostname, false)
                if (null != iPv42) {
                    for (host in iPv42) {
                        val i42 = ipToInetAddressList(host)
                        if (null != i42 && 0 != i42.size) {
                            list.addAll(i42.toList().take(3))
                        }
                    }
                }
                // The system resolver is asked only when all four sources added nothing. If it
                // throws UnknownHostException, the catch below logs it and the list stays empty.
                if (list.isEmpty() && Dns.SYSTEM.lookup(hostname).let {
                    address = it
                    it.isNotEmpty()
                }) {
                    list.addAll(address!!)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            // One summary line records each source's raw answer: SDK v6/v4, cache v6/v4, and any
            // system result.
            WelderexLogApi.dLog(
                "[dns] lookup() ${hostname} [httpdns] ipv6=${ipv6s?.toList()} ipv4=${ips?.toList()}" +
                        " [app] ipv6=${iPv6s2?.joinToString()} ipv4=${iPv42?.joinToString()} [localdns]=${address?.joinToString { i -> i.hostAddress ?: "" }}"
            )
        }
        // If the proxy branch was taken or the list is still empty, Dns.SYSTEM is asked again, and
        // its UnknownHostException reaches OkHttp as the declared failure.
        return list.ifEmpty { Dns.SYSTEM.lookup(hostname) }
    }

    /**
     * Only state 1 with a non-empty data.list reaches the parser. A missing state defaults to -1
     * and is logged as a failure, and a null or empty payload returns silently.
     */
    fun updateWelderexDnsData(dnsdata: String?, context: Context, isShangdii:Boolean, serverTag:String) {
        WelderexLogApi.nLog("[dns] updateWelderexDnsData() dnsData=${dnsdata?.length} context=$context isShangdii=$isShangdii serverTag=$serverTag")
        try {
            if (null == dnsdata || 0 == dnsdata.length) {
                return
            }
            val json = JSONObject(dnsdata)
            when (json.optInt("state", -1)) {
                1 -> {//更新成功
                    val data = json.optJSONObject("data")?.optJSONObject("list")
                    if (null != data && 0 < data.length()) {
                        //将变化的缓存IP更新到缓存
                        val ipList = parseDnsData(context, isShangdii, dnsdata, serverTag.isEmpty())
                        // Passes true, unlike the false used when the cache is first seeded at
                        // startup.
                        IpPriorityCache.initIpPriorityData(ipList, true)
                    } else {
                        WelderexLogApi.dLog("[dns] getDnResolvesDataList() is update to date")
                    }
                }
                else -> {//更新失败
                    WelderexLogApi.eLog("[dns] updateWelderexDnsData() failed dnsData=$dnsdata")
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    fun clearDnsData() {
        // Only IpPriorityCache is emptied; the version saved in DnsPreferences and the httpdns
        // service stay as they are.
        IpPriorityCache.clearIpPriorityData()
    }

    /**
     * Returns the version parseDnsData last saved, which happens only for payloads whose list had
     * entries.
     */
    fun getDnsDataVer(context: Context) = DnsPreferences.getVersion(context)

    fun getHostByApi(api: String): String? {
        // The host is looked up in IpPriorityCache by api name alone, without a domain, and may be
        // null.
        return IpPriorityCache.getHost(api)
    }

    /**
     * contextRef is set only by startWelderexHttpDnsService. Before that call, or once the context
     * is collected, a null context is passed to DnsPreferences.
     */
    var publicIp: String
        get() = DnsPreferences.getPublicIp(contextRef?.get())
        set(clientIp) = DnsPreferences.setPublicIp(contextRef?.get(), clientIp)

}
