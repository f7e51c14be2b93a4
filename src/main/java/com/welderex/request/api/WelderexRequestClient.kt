/*
 * Provides static helpers that send HTTP requests through one shared OkHttp setup: blocking byte
 * and string requests, two blocking chat calls that read streamed or whole replies, and file
 * downloads. apiClient is built lazily with 10 s timeouts, a randomly drawn ping interval, an
 * interceptor, a custom DNS, an event listener, a custom hostname check and whatever
 * FileCache.configure sets. defaultClient and streamClient are derived from it with newBuilder, so
 * they share its connection pool and dispatcher but allow longer timeouts. The blocking helpers
 * catch exceptions, log them and return null, while the chat calls report only through onMessage
 * and onError and close the response in finally. shutdownClients stops the shared executor and
 * empties the pool for all of them.
 */
package com.welderex.request.api

import android.content.Context
import android.net.NetworkCapabilities
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.constant.AppRspMode
import com.welderex.request.listener.WelderexRequestProgressListener
import com.welderex.request.pojo.WelderexResponseInfo
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import welderex.hub.DnsLoggingListener
import welderex.hub.FileCache
import welderex.hub.IpPriorityCache
import welderex.hub.NetworkUtils
import welderex.hub.ProgressBodyReader
import welderex.hub.SoftIdInterceptor

/**
 * The private constructor means no instances are made; every shown entry point lives in the
 * companion, so the lazy clients and launchClient are shared by the whole process.
 */
class WelderexRequestClient private constructor() {

    companion object {

        /**
         * Built on first use, and Kotlin's default lazy is synchronized, so concurrent first calls
         * still build a single instance; defaultClient, streamClient and appOkHttpClient's
         * fallback all start from it and inherit its interceptor, DNS, listener, hostname check
         * and cache settings.
         */
        private val apiClient: OkHttpClient by lazy {
            OkHttpClient.Builder().apply {
                connectTimeout(10000, TimeUnit.MILLISECONDS)
                readTimeout(10000, TimeUnit.MILLISECONDS)
                writeTimeout(10000, TimeUnit.MILLISECONDS)
                // The range is inclusive, so one of 50 to 54 seconds, for example 52, is drawn
                // once when the client is built, and the derived clients keep that same value;
                // OkHttp uses it for HTTP/2 and web socket pings.
                pingInterval((50L..54L).random(), TimeUnit.SECONDS)
                retryOnConnectionFailure(true)
                addInterceptor(SoftIdInterceptor())
                dns(WelderexRequestDns())
                eventListener(DnsLoggingListener())
                // Every TLS handshake on this client and the clients derived from it goes through
                // verifyHostname instead of the platform default, which is what lets certificates
                // for the alternate names tried there pass.
                hostnameVerifier { hostname, session -> verifyHostname(hostname, session) }
                // FileCache.configure receives the builder before build(), so anything it applies
                // becomes part of apiClient and is inherited by defaultClient and streamClient.
                FileCache.configure(this)
            }.build()
        }

        private val defaultClient: OkHttpClient by lazy {
            // Only the connect timeout rises, to 30 s; read and write stay at apiClient's 10 s.
            // Used by the three download methods.
            apiClient.newBuilder().connectTimeout(30000, TimeUnit.MILLISECONDS).build()
        }

        /**
         * All three timeouts are 30 s here, so a stream may stay silent for up to 30 s between
         * reads before the read fails; both chat calls use this client.
         */
        private val streamClient: OkHttpClient by lazy {
            apiClient.newBuilder().apply {
                connectTimeout(30000, TimeUnit.MILLISECONDS)
                readTimeout(30000, TimeUnit.MILLISECONDS)
                writeTimeout(30000, TimeUnit.MILLISECONDS)
            }.build()
        }

        /**
         * Holds whatever is assigned through appOkHttpClient; none of the request methods below
         * read it, they call apiClient, defaultClient or streamClient directly.
         */
        private var launchClient: OkHttpClient? = null

        /**
         * Callers get apiClient itself, sharing its pool, interceptor and 10 s timeouts, until
         * launch sets a client built from it.
         */
        var appOkHttpClient: OkHttpClient
            get() = launchClient ?: apiClient
            set(value) { launchClient = value }

        /**
         * Only an exact true passes the == true comparison, so a null result from NetworkUtils
         * yields false rather than an exception.
         */
        fun isWifiAvailable(context: Context?): Boolean =
            NetworkUtils.capabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

        private val TAG by lazy { WelderexRequestClient::class.java.simpleName }

        private val CPU_COUNT by lazy { Runtime.getRuntime().availableProcessors() }   // 设备 CPU 的处理器数量
        /**
         * Computed eagerly when the companion initialises, which forces CPU_COUNT's lazy value at
         * that point; on an 8-core device it is 9.
         */
        private val WORKER_COUNT: Int = CPU_COUNT + 1

        /**
         * When the client-ip header is present and non-empty it overwrites publicIp on the
         * WelderexRequestDns singleton; an absent or empty header leaves the stored value as it
         * was, and a null response only produces a log line with null values.
         */
        private fun recordClientIp(response: Response?) {
            val clientIp = response?.headers?.get("client-ip") ?: response?.headers?.get("Client-IP")
            WelderexLogApi.debug(TAG, "[ip] url=${response?.request?.url} ($clientIp)")
            if (!clientIp.isNullOrEmpty()) {
                WelderexRequestDns.getInstance().publicIp = clientIp
            }
        }


        /**
         * Blocking core shared by requestNetBuffer, requestNetData and requestNetDataWithoutBody:
         * it picks a content type, builds a GET or POST on apiClient and returns the raw body only
         * for a 2xx reply. Exceptions are logged and swallowed, so callers only ever see null.
         */
        private fun requestBytes(url: String?, cdata: String?, isEncrypt: Boolean,
                                 isPost: Boolean, headers: Headers?): ByteArray? {
            val tm = System.currentTimeMillis()
            var result: ByteArray? = null
            var response: Response? = null
            try {
                val cType = headers?.get("Content-Type")
                if (!url.isNullOrEmpty()) {
                    // Encryption takes priority: isEncrypt with cdata "abc" gives octet-stream.
                    // Otherwise a POST uses the caller's Content-Type or JSON, and a GET falls
                    // back to form-urlencoded; isEncrypt with null or empty cdata takes the
                    // non-encrypted branches.
                    val cTypeStr = if (isEncrypt && !cdata.isNullOrEmpty())
                        "application/octet-stream"
                    else if (isPost)
                        if (cType.isNullOrEmpty())
                            "application/json" // 默认格式
                        else cType
                    else "application/x-www-form-urlencoded"
                    // 参数
                    val contentType = cTypeStr.toMediaTypeOrNull()
                    // A body is built in every case but only the POST branch below attaches it, so
                    // on a GET the cdata is not sent at all. Form-urlencoded always gets an empty
                    // body, and the octet-stream case cannot see null cdata because the selection
                    // above requires it to be non-empty.
                    val requestBody = when (cTypeStr) {
                        "application/octet-stream" -> cdata?.toByteArray(Charsets.UTF_8)?.toRequestBody(contentType)
                        "application/ssml+xml", "application/json" -> {
                            (cdata ?: "").toRequestBody(contentType)
                        }
                        "application/x-www-form-urlencoded" -> ("").toRequestBody(contentType)
                        else -> (cdata ?: "").toRequestBody(contentType)
                    }
                    // 请求头
                    val request = Request.Builder().run {
                        url(url)
                        // Added before the caller's headers so that, when they include
                        // Content-Type, the loop below removes this one and the caller's value
                        // takes its place; on a POST, OkHttp's bridge step then sets Content-Type
                        // from the body's media type.
                        addHeader("Content-Type", cTypeStr) // 格式
                        // Sent as "1" or "0" on every request, including a GET whose body is
                        // dropped.
                        addHeader("header_key_encrypt", if (isEncrypt) "1" else "0") // 是否需要加密
                        headers?.let {
                            if (it.size > 0) {
                                // names() lists each name once and it[item] returns the last value
                                // for that name, so a caller header given twice is sent with only
                                // its last value; every name other than Content-Type is appended,
                                // not replaced.
                                for (item in it.names()) { // 头部信息
                                    if (item == "Content-Type") {
                                        removeHeader(item)
                                    }
                                    it[item]?.let { itValue -> addHeader(item, itValue) }
                                }
                            }
                        }
                        // GET is also the builder's default, so get() only makes the non-POST case
                        // explicit.
                        if (isPost) {
                            requestBody?.let { post(it) }
                        } else get()
                        build()
                    }
                    // execute() blocks the calling thread until the reply headers arrive; on
                    // Android a call from the main thread fails with NetworkOnMainThreadException,
                    // which the catch below logs and turns into null.
                    response = apiClient.newCall(request).execute()
                    // 打印IP
                    recordClientIp(response)
                    WelderexLogApi.debug(TAG, "request() url=$url"
                            + " response protocol=${response.protocol}"
                            + " contentType=${response.body?.contentType()}")
                    // bytes() loads the whole body into memory and closes it, so the response
                    // needs no separate close here.
                    result = response.body?.bytes()
                    // The body is read before the status is checked so that a non-2xx reply's body
                    // is logged; that reply then gives null, as an empty url, an absent body or an
                    // exception do.
                    if (!response.isSuccessful) {
                        // runCatching keeps a failure while decoding or logging the error body
                        // from reaching the outer catch, so result is still reset to null.
                        runCatching {
                            val rspDataStr = if (result != null && result!!.isNotEmpty()) String(result!!, Charsets.UTF_8) else "null"
                            WelderexLogApi.error(TAG, "requestNetData() url=$url response=${response.code} data=$rspDataStr")
                        }
                        result = null
                    }
                }

            } catch (ex: Exception) {
                WelderexLogApi.exception(TAG, ex)
            } finally {
                // Runs on every path; with an empty url the request is skipped and the line shows
                // response=null dataLen=0.
                WelderexLogApi.uLog("[MT] request(${System.currentTimeMillis()-tm}) url=$url"
                        +" response=${response?.code} dataLen=${result?.size ?:0}")
            }

            return result
        }

        /**
         * Always a POST with octet-stream. As in requestBytes, a non-2xx reply gives null.
         */
        private fun requestBinaryBytes(url: String?, cdata: ByteArray, isEncrypt: Boolean): ByteArray? {
            val tm = System.currentTimeMillis()
            var result: ByteArray? = null
            var response: Response? = null
            try {
                if (!url.isNullOrEmpty()) {
                    val cTypeStr = "application/octet-stream"
                    // 参数
                    val contentType = cTypeStr.toMediaTypeOrNull()
                    // An empty array still sends a POST with a zero-length body; only an empty url
                    // skips the request.
                    val requestBody = cdata.toRequestBody(contentType)
                    // 请求头
                    val request = Request.Builder().run {
                        url(url)
                        addHeader("Content-Type", cTypeStr) // 格式
                        addHeader("header_key_encrypt", if (isEncrypt) "1" else "0") // 是否需要加密
                        post(requestBody)
                        build()
                    }
                    // Uses apiClient's 10 s timeouts, the same client as requestBytes.
                    response = apiClient.newCall(request).execute()
                    // 打印IP
                    recordClientIp(response)
                    WelderexLogApi.debug(TAG, "request() url=$url"
                            + " response protocol=${response.protocol}"
                            + " contentType=${response.body?.contentType()}")
                    // The body is read before the status check, which keeps it available for the
                    // error log just below.
                    result = response.body?.bytes()
                    if (!response.isSuccessful) {
                        runCatching {
                            val rspDataStr = if (result != null && result!!.isNotEmpty()) String(result!!, Charsets.UTF_8) else "null"
                            WelderexLogApi.error(TAG, "requestNetData() url=$url response=${response.code} data=$rspDataStr")
                        }
                        result = null
                    }
                }

            } catch (ex: Exception) {
                WelderexLogApi.exception(TAG, ex)
            } finally {
                WelderexLogApi.uLog("request(${System.currentTimeMillis()-tm})" +
                        " url=$url" +
                        " response=${response?.code} dataLen=${result?.size ?:0}")
            }

            return result
        }

        // ==================================================================== Stream ==================================================================
        // AI流处理
        private fun extractContent(obj: JSONObject): String? {

            // Takes the first element of choices, or of Chocies when choices is absent; for
            // example {"choices":[{"delta":{"content":"Hi"}}]} yields "Hi". An empty array or a
            // first element that is not an object gives null.
            var message: JSONObject? = obj.optJSONArray("choices")?.optJSONObject(0)
            if (message == null) {
                message = obj.optJSONArray("Chocies")?.optJSONObject(0)
            }
            if (message != null) {
                // Message is consulted only when delta is absent or not an object; if neither
                // exists the method returns null and callers skip the line.
                var delta: JSONObject? = message.optJSONObject("delta")
                if (delta == null) {
                    delta = message.optJSONObject("Message")
                }
                if (delta != null) {
                    // org.json optString returns "" for a missing key, so an absent content falls
                    // back to Content, and when both are absent gives "", which callers drop.
                    return delta.optString("content").ifEmpty { delta.optString("Content") }
                }
            }
            return null
        }

        /**
         * Decides whether the certificate in session is accepted for hostname. A host containing
         * the first domain literal is checked under the second literal instead; any other host is
         * tried as the DNS layer's API name joined to each domain from IpPriorityCache, accepting
         * the first name that passes, and only then as itself. Every attempt goes through
         * HttpsURLConnection's default verifier, so the certificate must still match one of these
         * names.
         */
        private fun verifyHostname(hostname: String, session: SSLSession): Boolean  {
            WelderexLogApi.error(TAG, "HostnameVerifier() hostname=$hostname")
            if (hostname.contains("service-cn.example")) {
                // replace swaps every occurrence of the first literal for the second, so the
                // certificate is checked as if the connection had gone to that name.
                val newhost = hostname.replace("service-cn.example", "service.example")

                val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                return defaultVerifier.verify(newhost, session)
            } else {
                val apiDomain = WelderexRequestDns.getInstance().getApiByHost(hostname)
                val domains2 = IpPriorityCache.getDomains()
                // With getApiByHost returning api and domains [d1, d2], the names api.d1 and then
                // api.d2 are checked; the first match returns true, so list order sets the
                // preference, and an empty list goes straight to the plain check below.
                domains2.forEach { ddd ->
                    val altdns = "$apiDomain.$ddd"
                    val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    if (defaultVerifier.verify(altdns, session)) {
                        WelderexLogApi.nLog("[dns] verify() success hostname=$hostname alterDomain=$altdns")
                        return true
                    } else {
                        WelderexLogApi.error(TAG, "[dns] verify() failed hostname=$hostname alterDomain=$altdns")
                    }
                }
                // Reached only when no alternate name matched; the certificate must then cover
                // hostname itself.
                val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                return defaultVerifier.verify(hostname, session)
            }
        }

        /**
         * @param url  请求远程的地址
         * @param responseMode 应答模式. 回调选择
         * @param token 请求头
         * @param body 需要请求的数据
         * @param onMessage 回调实现 (Boolean)流结束->true (String)本次增量
         * @param onError 回调实现 (Throwable)错误回调
         */
        fun aiStreamRequest(
            url: String, responseMode: AppRspMode, token: Map<String, String>?,
            body: String,
            onMessage: (Boolean, String?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
            // Blocking POST on streamClient whose outcome is reported only through the callbacks.
            // In streaming mode onMessage gets (false, text) for each chunk and then one (true,
            // null); otherwise it gets one (true, joinedText). An exception thrown by onMessage is
            // also caught below and passed to onError.
            val tm = System.currentTimeMillis()
            var response: Response? = null
            var rspDataLen = 0L
            try {

                // The token map doubles as the header set: its exact Content-Type key sets the
                // body's media type, and JSON is used otherwise.
                val cTypeStr = token?.get("Content-Type") ?: "application/json"
                val jsonMediaType = cTypeStr.toMediaTypeOrNull()
                val requestBody = body.toRequestBody(jsonMediaType)
                val request = Request.Builder().run {
                    url(url)
                    post(requestBody)
                    // Keys and values are trimmed before they are added, so the Content-Type entry
                    // is sent as a header too; a value OkHttp rejects makes addHeader throw, and
                    // that exception reaches onError.
                    if (token != null && token.isNotEmpty()){ //Headers
                        token.keys.forEach { key ->
                            addHeader(key.trim(), token[key]?.trim() ?: "")
                        }
                    }
                    build()
                }

                response = streamClient.newCall(request).execute()
                WelderexLogApi.debug(TAG, "aiStreamRequest() url=$url"
                         + " response protocol=${response.protocol}"
                         + " contentType=${response.body?.contentType()}"
                         + " body contentLength=${response.body?.contentLength()}")

                // SSE 应答
                if (!response.isSuccessful) {
                    runCatching {
                        WelderexLogApi.error(TAG, "aiStreamRequest() url=$url response=${response.code}"
                                + " message=${response.message}")
                    }
                    onError(IOException("HTTP error ${response.code}"))
                } else {

                    // 流模式
                    if (responseMode == AppRspMode.RESPONSE_MODE_STREAMING) { // 流传输
                        val source = response.body?.source()
                        if (source == null) {
                            WelderexLogApi.error(TAG, "aiStreamRequest() url=$url response=${response.code}"
                                    + " Empty response body")
                            onError(IOException("Empty response body"))
                        } else {
                            // An SSE reply sent without a length reports contentLength() as -1, so
                            // the logged dataLen is then -1 rather than the number of bytes read.
                            rspDataLen = response.body?.contentLength() ?: 0
                            // exhausted() blocks until more data arrives or the server closes the
                            // stream, so the loop ends only at the end of the body; a read timeout
                            // instead goes through the outer catch to onError, without the final
                            // (true, null).
                            while (!source.exhausted()) {
                                source.readUtf8Line()?.let {
                                    // Only data: lines are considered; event, id and blank
                                    // separator lines are skipped. A payload that does not mention
                                    // choices, such as [DONE], is never parsed, so it neither ends
                                    // the loop nor throws.
                                    if (it.startsWith("data:")) {
                                        // build content
                                        val sdata = it.substringAfter("data:").trim()
                                        // 读取Json
                                        if (sdata.contains("choices", true) || sdata.contains("Chocies", true)) {
                                            // A payload that mentions choices but is not valid
                                            // JSON throws here and aborts the whole stream through
                                            // the outer catch; a bad line is not skipped.
                                            extractContent(JSONObject(sdata))?.let {
                                                if (it.isNotEmpty()) {
                                                    onMessage.invoke(false, it)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Sent once after the server closes the body, even when no chunk
                            // carried text.
                            onMessage.invoke(true, null) // 结束
                        }
                    } else { // 块传输
                        // 全部完成 一次性读取
                        val data = response.body?.bytes()
                        rspDataLen = (data?.size ?: 0).toLong()
                        if (data != null) {
                            // String(data) decodes with the platform default charset, which is
                            // UTF-8 on Android.
                            val sdata = String(data)
                            // 打印debug信息
                            WelderexLogApi.debug(TAG, "aiStreamRequest() url=$url"
                                    + " sdata=$sdata")
                            val sb = StringBuilder()
                            try {
                                for (line in sdata.split("\n")) {
                                    if (line.startsWith("data:")) {
                                        // build content
                                        val jTxt = line.substringAfter("data:").trim()
                                        // Parsing stops at [DONE], so any lines after it are
                                        // ignored.
                                        if (jTxt == "[DONE]") {
                                            break //-> 结束
                                        }
                                        // 读取Json
                                        val jsonObject = JSONObject(jTxt)
                                        extractContent(jsonObject)?.let {
                                            if (it.isNotEmpty()) {
                                                sb.append(it)
                                            }
                                        }
                                    }
                                }
                            } catch (ee: Exception) {
                                // After onError the code still falls through to the final
                                // onMessage with the text gathered before the bad line, so a
                                // caller can receive both callbacks.
                                onError(IOException("Response Data error sdata=$sdata"))
                            }
                            onMessage.invoke(true, sb.toString()) // 结束

                        }

                    }
                }
            } catch (ex: Exception) {
                onError(ex)
            } finally {
                // Closing in finally releases the connection on every path, including a stream cut
                // short by an exception.
                response?.close()
                WelderexLogApi.uLog("aiStreamRequest(${System.currentTimeMillis()-tm}) url=$url"
                        +" response=${response?.code} dataLen=$rspDataLen")
            }
        }

        /**
         * 对话服务流式请求
         * @param url  请求远程的地址
         * @param apiKey 授权标识. 平台分配
         * @param responseMode 应答模式. 回调选择
         * @param cdata 需要请求的数据 (JSON格式)
         * @param onMessage 回调实现 (Boolean)流结束->true (String)本次增量
         * @param onError 回调实现 (Throwable)错误回调
         */
        fun hdStreamRequest(
            url: String, apiKey: String, responseMode: AppRspMode,
            cdata: JSONObject,
            onMessage: (Boolean, String?) -> Unit,
            onError: (Throwable) -> Unit
        ) {
                // Follows the same flow as aiStreamRequest, but the body is cdata as JSON with a
                // Bearer token from apiKey. Streaming mode reads data.text from chunks marked
                // text_chunk; blocking mode reads data.outputs.result.
                val tm = System.currentTimeMillis()
                var rspDataLen = 0L
                var response: Response? = null
                try {
                    // Writes response_mode into the caller's own JSONObject, replacing any earlier
                    // value, so the object still holds the key after the call.
                    cdata.put("response_mode", responseMode.value)

                    val sdata = cdata.toString()
                    // 参数
                    val jsonMediaType = "application/json".toMediaTypeOrNull()
                    val requestBody = sdata.toRequestBody(jsonMediaType)
                    // 请求标头
                    val request = Request.Builder().run {
                        url(url)
                        // header() replaces any earlier value of the same name, unlike addHeader
                        // in the other methods.
                        header("Authorization", "Bearer $apiKey")
                        header("Content-Type", "application/json")
                        post(requestBody)
                        build()
                    }
                    response = streamClient.newCall(request).execute()
                    WelderexLogApi.debug(TAG, "hdStreamRequest() url=$url"
                            + " response protocol=${response.protocol}"
                            + " contentType=${response.body?.contentType()}"
                            + " body contentLength=${response.body?.contentLength()}")

                    // SSE 应答
                    if (!response.isSuccessful) {
                        runCatching {
                            WelderexLogApi.error(TAG, "hdStreamRequest() url=$url response=${response.code}"
                                    + " message=${response.message}")
                        }
                        onError(IOException("HTTP error ${response.code}"))
                    } else {
                        // 流数据
                        if (responseMode == AppRspMode.RESPONSE_MODE_STREAMING) { // 流传输
                            val source = response.body?.source()
                            if (source == null) {
                                WelderexLogApi.error(TAG, "hdStreamRequest() url=$url"
                                        + " response=${response.code}"
                                        + " Empty response body")
                                onError(IOException("Empty response body"))
                            } else {
                                rspDataLen = response.body?.contentLength() ?: 0
                                while (!source.exhausted()) {
                                    source.readUtf8Line()?.let {
                                        if (it.startsWith("data:")) {
                                            // build content
                                            val jTxt = it.substringAfter("data:").trim()

                                            //读取Json
                                            if (jTxt.contains("text_chunk")) {
                                                val sJson = JSONObject(jTxt)
                                                val dataJson = sJson.optJSONObject("data")
                                                // optString returns "" when text is missing, and the
                                                // check below drops that.
                                                val msgStr = dataJson?.optString("text")
                                                if (!msgStr.isNullOrEmpty()) {
                                                    onMessage.invoke(false, msgStr)
                                                }
                                            }
                                        }
                                    }
                                }
                                onMessage.invoke(true, null) // 结束
                            }
                        } else { // 块传输
                            // 全部完成 一次性读取
                            val data = response.body?.bytes()
                            rspDataLen = (data?.size ?: 0).toLong()
                            if (data != null) {
                                var jStr: String? = null
                                try {

                                    val jsonObject = JSONObject(String(data))
                                    val dataJson = jsonObject.optJSONObject("data")
                                    val outJson = dataJson?.optJSONObject("outputs")
                                    val resultJson = outJson?.optString("result")

                                    // A result of ```json\n{"a":1}\n``` becomes json\n{"a":1}\n
                                    // after the fences are removed, and then {"a":1}\n once the
                                    // first json\n is cut. When data or outputs is missing, jStr
                                    // stays null.
                                    jStr = resultJson?.replace("```","")?.replaceFirst("json\n","")

                                } catch (ee: Exception) {
                                    // A body that is not JSON reports onError and then still sends
                                    // onMessage(true, null), because jStr was never set.
                                    onError(IOException("Response Data error sdata=${String(data)}"))
                                }
                                onMessage.invoke(true, jStr) // 结束
                            }

                        }
                     }

                } catch (ex: Exception) {
                    onError(ex)
                } finally {
                    response?.close()
                    WelderexLogApi.uLog("hdStreamRequest(${System.currentTimeMillis() - tm})" +
                             " url=$url" +
                             " response=${response?.code} dataLen=$rspDataLen")
                }
        }

        /**
         * 静态网络关闭
         *
         */
        fun shutdownClients() {
            // Reading apiClient and streamClient here builds them if they were never used.
            // streamClient and defaultClient come from apiClient.newBuilder and share its executor
            // and pool, so the second block repeats work on the same objects. After shutdown,
            // enqueued calls such as downloadFileAsync are rejected and reach onFailure.
            apiClient.dispatcher.executorService.shutdown()
            apiClient.connectionPool.evictAll()
            apiClient.cache?.close()

            streamClient.dispatcher.executorService.shutdown()
            streamClient.connectionPool.evictAll()
            streamClient.cache?.close()
        }

        /**
         * 请求
         * @param url 地址:响应失败是返回 null
         * @param cdata 需要发送的数据字符串
         * @param isEncrypt 是否需要加密 (false 不需要 true 需要)
         * @param isPost 请求方式(false Get true Post)
         * @param headers 头部信息
         */
        fun requestNetBuffer(url: String?, cdata: String?, isEncrypt: Boolean,
                             isPost: Boolean, headers: Headers?): ByteArray? {
            // Thin wrapper over requestBytes; it adds a log line with the full cdata and the
            // result size.
            val result = requestBytes(url, cdata, isEncrypt, isPost, headers)
            WelderexLogApi.error(TAG, "requestNetBuffer() url=$url" +
                               " \ncdata=$cdata" +
                               " \nresult size=${result?.size}")

            return result

        }

        /**
         * 请求
         * @param url 地址:响应失败是返回 null
         * @param cdata 需要发送的数据字符串
         * @param isEncrypt 是否需要加密 (false 不需要 true 需要)
         * @param isPost 请求方式(false Get true Post)
         * @param headers 头部信息
         */
        fun requestNetData(url: String?, cdata: String, isEncrypt: Boolean,
                            isPost: Boolean, headers: Headers?): String? {
            // An empty 2xx body becomes "" here rather than null, and the bytes are decoded with
            // the platform default charset.
            val result = requestBytes(url, cdata, isEncrypt, isPost, headers)?.let {
                String(it)
            }
            WelderexLogApi.error(TAG, "requestNetData() url=$url" +
                              " \ncdata=$cdata" +
                              " \nresult=$result")
            return result

        }

        /**
         * 请求
         * @param url 地址:响应失败是返回 null
         * @param isEncrypt 是否需要加密 (false 不需要 true 需要)
         * @param isPost 请求方式(false Get true Post)
         * @param headers 头部信息
         */
        @Deprecated("Not Recommended!")
        fun requestNetDataWithoutBody(
            url: String?, isEncrypt: Boolean,
            isPost: Boolean, headers: Headers?
        ): String? {
            // cdata is null, so the encrypted branch can never be chosen: a POST sends an empty
            // body typed as JSON or as the caller's Content-Type, and a GET sends none.
            val result = requestBytes(url, null, isEncrypt, isPost, headers)?.let {
                String(it)
            }
            WelderexLogApi.error(TAG, "requestNetData() url=$url" +
                               " \nresult=$result")
            return result

        }

        /**
         * 请求
         * @param url 地址:响应失败是返回 null
         * @param cdata 需要发送的数据字符串
         * @param isEncrypt 是否需要加密 (false 不需要 true 需要)
         */
        fun requestNetDataBytes(
            url: String?, cdata: ByteArray, isEncrypt: Boolean
        ): String? {
            // The log prints cdata through ByteArray's default toString, which shows its type and
            // identity hash rather than its content.
            val result = requestBinaryBytes(url, cdata, isEncrypt)?.let {
                String(it)
            }
            WelderexLogApi.error(TAG, "requestNetData() url=$url" +
                                    " \ncdata=${cdata}" +
                                    " \nresult=$result")
            return result

        }

        // =========================================================  V5 版本

        fun requestNetDataV5(
            url: String?, cdata: ByteArray?
        ): WelderexResponseInfo? {
            // Returns the reply's content type and bytes together, or null when url is empty,
            // cdata is null, the call throws, the reply is not 2xx or the body is empty.
            val tm = System.currentTimeMillis()
            var response: Response? = null
            var rspDataLen = 0
            try {
                if (!url.isNullOrEmpty() && cdata != null) {
                    val cTypeStr = "application/octet-stream"
                    val contentType = cTypeStr.toMediaTypeOrNull()
                    val jsonBytes = cdata
                    val requestBody = jsonBytes.toRequestBody(contentType)
                    val request = Request.Builder().run {
                        url(url)
                        addHeader("Content-Type", cTypeStr)
                        // The explicit length comes from the same array the body is built from, so
                        // the two always agree.
                        addHeader("Content-Length", jsonBytes.size.toString())
                        addHeader("User-Agent", "ASRCLIENT/1.0")
                        post(requestBody)
                        build()
                    }
                    // 调试
                    response = apiClient.newCall(request).execute()
                    // 打印IP
                    recordClientIp(response)
                    WelderexLogApi.debug(TAG, "requestNetDataV5() url=$url" +
                                       " \nrequest->headers=${request.headers}" +
                                       " \nresponse->headers=${response.headers}" +
                                       " protocol=${response.protocol}" )

                    val rspBytes = response.body?.bytes()
                    rspDataLen = rspBytes?.size ?:0
                    if (rspDataLen > 0 && response.isSuccessful && rspBytes != null) {
                        // contentType() still answers after bytes() has closed the body; when the
                        // reply has no Content-Type, toString() of null gives the text null.
                        val info = WelderexResponseInfo(response.body!!.contentType().toString(), rspBytes)
                        // Returning from inside try still runs finally, so the timing line is
                        // written on success too.
                        return info
                    }
                }
            } catch (ex: java.lang.Exception) {
                WelderexLogApi.exception(TAG, ex)
            } finally {
                WelderexLogApi.uLog("requestNetDataV5(${System.currentTimeMillis()-tm})" +
                                        " url=$url"+
                                        " req len=${cdata?.size}" +
                                        " response=${response?.code} rsp len=$rspDataLen")
            }
            return null
        }

        /**
         * Downloads url on defaultClient and writes it to filePath, returning filePath on success
         * and null otherwise. The body is read fully into memory through ProgressBodyReader, which
         * forwards progress to onProgress. The old file is deleted only after a non-empty 2xx body
         * has been read, so a failed or empty download leaves an existing file in place.
         */
        fun requestNetFileToPath(url: String?, filePath: String?,
                                 isDsdJpeg: Boolean, onProgress: ((Long, Long) -> Unit)?): String? {
            val tm = System.currentTimeMillis()
            var response: Response? = null
            var rspDataLen = 0
            try {
                if (!url.isNullOrEmpty()) {
                    // 请求标头
                    val request = Request.Builder().run {
                        url(url)
                        // Header
                        header("Range", "bytes=0-")
                        build()
                    }
                    response = defaultClient.newCall(request).execute()
                    // 打印IP
                    recordClientIp(response)
                    WelderexLogApi.debug(TAG, "requestNetFile() url=$url"
                            + " response protocol=${response.protocol}"
                            + " contentType=${response.body?.contentType()}")

                    val rspBytes = if (response.body != null && response.isSuccessful) {
                        val body = ProgressBodyReader(response.body!!, object :
                            WelderexRequestProgressListener {
                            // Only bytesRead and contentLength are forwarded and the done flag is
                            // dropped, so callers learn of completion from the return value.
                            override fun onRequestProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                                onProgress?.invoke(bytesRead, contentLength)
                            }
                        })
                        body.bytes()
                    } else null
                    val isExists = FileCache.exists(filePath)
                    rspDataLen = rspBytes?.size ?:0
                    if (rspDataLen > 0 && rspBytes != null) {
                        // 保存数据
                        // 删除临时旧文件
                        if (isExists) {
                            FileCache.delete(filePath)
                        }
                        // 写文件
                        if(isDsdJpeg) {
                            //去头  去尾
                            FileCache.save(filePath, rspBytes.copyOfRange(2, rspBytes.size - 2))
                        } else {
                            FileCache.save(filePath, rspBytes)
                        }

                        return filePath
                    }
                }
            } catch (ex: java.lang.Exception) {
                WelderexLogApi.exception(TAG, ex)
            } finally {
                WelderexLogApi.uLog("requestNetFile(${System.currentTimeMillis()-tm})->"
                        + "$url"+
                         " filePath=$filePath"+
                        " isDsdJpeg=$isDsdJpeg"+
                        " response=${response?.code} rsp len=$rspDataLen")
                // The body was already closed by bytes(); this close also covers the non-2xx path,
                // where the body was never read.
                response?.close()
            }

            return null
        }

        /**
         * Performs the same download and optional trimming as requestNetFileToPath but returns the
         * bytes instead of saving them; null for an empty url, an exception, a non-2xx reply or an
         * empty body.
         */
        fun requestNetFileBytes(url: String?,
                                isDsdJpeg: Boolean, onProgress: ((Long, Long) -> Unit)?): ByteArray? {
            val tm = System.currentTimeMillis()
            var response: Response? = null
            var rspDataLen = 0
            try {
                if (!url.isNullOrEmpty()) {
                    // 请求标头
                    val request = Request.Builder().run {
                        url(url)
                        // Header
                        header("Range", "bytes=0-")
                        build()
                    }
                    response = defaultClient.newCall(request).execute()
                    // 打印IP
                    recordClientIp(response)
                    WelderexLogApi.debug(TAG, "requestNetFile() url=$url"
                             + " response protocol=${response.protocol}"
                             + " contentType=${response.body?.contentType()}")

                    var rspBytes = if (response.body != null && response.isSuccessful) {
                        val body = ProgressBodyReader(response.body!!, object :
                            WelderexRequestProgressListener {
                            override fun onRequestProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                                onProgress?.invoke(bytesRead, contentLength)
                            }
                        })
                        body.bytes()
                    } else null
                    rspDataLen = rspBytes?.size ?:0
                    if (rspDataLen > 0 && rspBytes != null) {
                        //处理头尾
                        if(isDsdJpeg) {
                            //去头  去尾
                            rspBytes = rspBytes.copyOfRange(2, rspBytes.size - 2)
                        }

                        return rspBytes
                    }
                }
            } catch (ex: java.lang.Exception) {
                WelderexLogApi.exception(TAG, ex)
            } finally {
                WelderexLogApi.uLog("requestNetFile(${System.currentTimeMillis()-tm})->"
                        + "$url"+
                        " isDsdJpeg=$isDsdJpeg"+
                        " response=${response?.code} rsp len=$rspDataLen")
                response?.close()
            }

            return null
        }

        /**
         * Starts the same download without blocking: enqueue runs it on defaultClient's
         * dispatcher, and downloadCallback receives url with either the bytes, trimmed when
         * isDsdJpeg is set, or null. The callback runs on an OkHttp worker thread, not the
         * caller's.
         */
        fun downloadFileAsync(url: String, isDsdJpeg: Boolean, downloadCallback: (String, ByteArray?) -> Unit) {

            try {
                val tm = System.currentTimeMillis()
                // 请求头
                val request = Request.Builder()
                    .url(url)
                    .header("Range", "bytes=0-")
                    .build()

                defaultClient.newCall(request).enqueue(object : Callback {
                    // Called for connection, timeout and cancellation failures, and also when the
                    // executor was shut down by shutdownClients.
                    override fun onFailure(call: Call, e: IOException) {
                        WelderexLogApi.error(TAG, "requestNetFile()->${url} onFailure() error=${e.message}")
                        downloadCallback.invoke(url, null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        WelderexLogApi.debug(TAG, "requestNetFile() url=$url"
                                 + " response protocol=${response.protocol}"
                                 + " contentType=${response.body?.contentType()}")
                        // 打印IP
                        recordClientIp(response)


                        // bytes() reads the whole body and closes it, which releases the
                        // connection without a separate close.
                        var rspBytes = response.body?.bytes()
                        val rspDataLen = rspBytes?.size ?: 0

                        WelderexLogApi.uLog("requestNetFile(${System.currentTimeMillis()-tm})->"
                                + "$url"+
                                " isDsdJpeg=$isDsdJpeg"+
                                " response=${response.code} rsp len=$rspDataLen")

                        // A non-2xx or empty reply calls downloadCallback with null.
                        if (rspDataLen > 0  && response.isSuccessful) {
                            //处理头尾
                            if(isDsdJpeg) {
                                //去头  去尾
                                rspBytes = rspBytes?.copyOfRange(2, rspDataLen - 2)
                            }

                            downloadCallback.invoke(url, rspBytes)
                        } else {
                            downloadCallback.invoke(url, null)
                        }

                    }
                })



            } catch (ex: java.lang.Exception) {
                // Only exceptions thrown while building or enqueueing the call land here, for
                // example an IllegalArgumentException from url() for a malformed address; in that
                // case the callback runs on the caller's own thread.
                WelderexLogApi.exception(TAG, ex)
                WelderexLogApi.error(TAG, "requestNetFile()->${url} onFailure() error=${ex.message}")
                downloadCallback.invoke(url, null)
            }

        }

    }

}
