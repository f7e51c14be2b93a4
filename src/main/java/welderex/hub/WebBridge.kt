/*
 * Connects JavaScript running in a WebView to native features, and serves the WebView's resource
 * requests from local storage, packaged assets or the network. The JavaScript-callable methods
 * read a JSON string that names a JavaScript callback, then reply through sendCallback either at
 * once or later. getCode stores its callback in successCallback. login, if the user is not logged
 * in, stores its callback in pendingLoginCallback until flushPendingLoginCallback is called.
 * handleWebViewRequest picks a source by the URL's shape, and handleWelderexRequest turns
 * "welderex" PHP URLs into string requests built from their query parameters.
 */
package welderex.hub

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import androidx.annotation.WorkerThread
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class WebBridge(context: AppDispatcherActivity?) : JsBridge(context) {
    var cachedUrl: String? = null
    /**
     * Name of the JavaScript callback still waiting for a login reply. Both empty and null mean
     * nothing is pending: it starts empty and is set to null once flushed.
     */
    private var pendingLoginCallback: String? = ""
    /**
     * Callback name from the last getCode call. Other classes can read it, but only this class
     * sets it.
     */
    var successCallback: String? = null
        private set

    /**
     * optString gives "" when the key is absent. The camera permission is requested with code
     * 1004, and the scan activity is started only once that permission path runs its block. With
     * no activity, the callback name is still stored but nothing is launched. Invalid JSON is
     * logged and ignored.
     */
    @JavascriptInterface
    fun getCode(cdata: String) {
        WelderexLogApi.dLog("$TAG->getCode() cdata=$cdata")
        try {
            val json = JSONObject(cdata)
            successCallback =
                json.optString("successCallback")

            val activity = getActivity()
            if (activity != null) {
                WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(
                    activity,
                    Manifest.permission.CAMERA,
                    1004,
                    {
                        val intent = Intent()
                        // Limits the scan intent to activities in this app's own package, and its
                        // result arrives under request code 1002.
                        intent.setPackage(activity.packageName)
                        intent.action = "action.dict.qrcode.scanning"
                        activity.startActivityForResult(intent, 1002)
                    },
                    null
                )
            }
        } catch (e: Throwable) {
            WelderexLogApi.error(TAG, "getCode: onFailure $e")
        }
    }

    /**
     * Replies at once with isLogin "1" if already logged in. Otherwise it opens the account module
     * and defers the reply to flushPendingLoginCallback. A second call before the flush replaces
     * the stored callback.
     */
    @JavascriptInterface
    fun login(cdata: String) {
        WelderexLogApi.dLog("$TAG->login() cdata=$cdata")
        try {
            val json = JSONObject(cdata)
            val successCallback =
                json.optString("successCallback")
            if (WelderexAppAccountApi.isLogin()) {
                val returnCData = JSONObject()
                returnCData.put("isLogin", "1")
                sendCallback(successCallback, returnCData)
            } else {
                AppBaseApplication.application.openWelderexAccountModule(
                    getActivity()
                )
                // Stored only after the module opened without throwing, so a failure to open
                // leaves no pending reply.
                pendingLoginCallback = successCallback
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    /**
     * Builds the page's initial payload and sends it as "loadInitData". serverData is changed in
     * place. A null or unrecognised pageType sends nothing.
     */
    fun prepareInitData(
        pageType: String?,
        serverData: JSONObject,
        spotPrice: String?,
        grantArr: List<String>?,
        bufferData: String?,
        domain: String
    ) {
        if (pageType == null) {
            return
        }
        var localData: JSONObject? = null
        try {
            when (pageType) {
                "notice_data" -> localData = assembleAdDetailData(serverData)

                "coupon_list" -> {
                    serverData.put("pageType", "couponList")
                    serverData.put(
                        "serverTime",
                        WelderexAppEnvApi.ts
                    )
                    localData = JSONObject()
                    // The list pages get serverData wrapped under the single key
                    // "loadSearchHistoryWords".
                    localData.put("loadSearchHistoryWords", serverData)
                }

                "hongbao_list" -> {
                    serverData.put("pageType", "hongbaoList")
                    serverData.put("serverTime", WelderexAppEnvApi.ts)
                    localData = JSONObject()
                    localData.put("loadSearchHistoryWords", serverData)
                }

                "coupon_hongbao_list" -> {
                    // On Android, JSONObject.put with a null value removes the key, so a null
                    // spotPrice leaves no "spotPrice" entry.
                    serverData.put("spotPrice", spotPrice)
                    val jsonArray = JSONArray()
                    // A null or empty grantArr still produces "grant" as an empty array.
                    if (grantArr != null && grantArr.isNotEmpty()) {
                        for (s in grantArr) {
                            jsonArray.put(s)
                        }
                    }
                    serverData.put("grant", jsonArray)
                    serverData.put("pageType", "sel")
                    if (!bufferData.isNullOrEmpty()) {
                        // If bufferData is not valid JSON, this throws before localData is
                        // assigned, so nothing is sent for this page.
                        val jsonObject =
                            JSONObject(bufferData)
                        serverData.put("bufferData", jsonObject)
                    }
                    serverData.put("serverTime", WelderexAppEnvApi.ts)
                    localData = JSONObject()
                    localData.put("loadSearchHistoryWords", serverData)
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        } finally {
            // Sends whatever localData was assigned. assembleAdDetailData catches its own JSON
            // errors, so notice_data may send partial data.
            if (localData != null) {
                sendCallback("loadInitData", localData)
            }
        }
    }

    /**
     * Marked as worker-thread code because it can download over the network. It returns null for
     * an empty URL and for URLs ending in ".php".
     */
    @WorkerThread
    fun handleWebViewRequest(
        localUrl: String?, urlPrefixReplacement: String?,
        domain: String
    ): InputStream? {
        if (localUrl == null || localUrl.isEmpty()) {
            return null
        }
        var finalUrl: String = localUrl
        var buffer: ByteArray? = null
        var stream: InputStream? = null
        try {
            if (localUrl.endsWith("ad_detail.html")) {
                // 处理web内容从资源里面读取直接返回
                buffer = ModuleStorage.getBytes(domain, "ad_detail.html")
            } else if (localUrl.endsWith(".php")) {
                // This runs before the "welderex"/"php" test, so only URLs with something after
                // "php" reach handleWelderexRequest, e.g. "…/get.php?x=1".
                return null
            } else if (localUrl.contains("welderex") && localUrl.contains("php")) {
                stream = handleWelderexRequest(localUrl)
            } else {
                if (!urlPrefixReplacement.isNullOrEmpty()) {
                    finalUrl = localUrl.replace("https://localhost/", urlPrefixReplacement)
                } else {
                    finalUrl = localUrl.replace("https://localhost/", "")
                }

                //正常请求 直接读取资源文件
                if (finalUrl.endsWith(".ttf")) {
                    // Keeps only the file name: a path ending "fonts/x.ttf" opens the asset
                    // "font/x.ttf".
                    val index = finalUrl.lastIndexOf("/")
                    val fontName = finalUrl.substring(index + 1)
                    stream =
                        AppBaseApplication.application.resources.assets.open("font/$fontName")
                } else {
                    // Lookup order is domain storage, then the ui_resources dictionary, then a
                    // download.
                    buffer = ModuleStorage.getBytes(domain, finalUrl)
                    if (buffer == null) {
                        buffer = WelderexAppLexiconApi.getADict(
                            WelderexAppEnvApi.atypeName + ".ui_resources"
                        )?.searchByKeyForBuffer(finalUrl)
                    }
                    // URLs that still point at localhost are never downloaded. Downloaded bytes
                    // are saved under the same domain and key, so the next request is served from
                    // storage.
                    if (buffer == null && !finalUrl.startsWith("https://localhost")) {
                        //按照原始链接下载下来缓存起来
                        buffer = WelderexAppRequestApi.downloadFileRequest(finalUrl)
                        if (buffer != null) {
                            ModuleStorage.saveBytes(
                                domain, finalUrl, buffer, null
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // On any failure, such as a missing font asset or a download error, only the two local
            // sources are retried. If the failure came before the rewrite, finalUrl still equals
            // localUrl.
            buffer = ModuleStorage.getBytes(domain, finalUrl)
            if (buffer == null) {
                buffer = WelderexAppLexiconApi.getADict(
                    WelderexAppEnvApi.atypeName + ".ui_resources"
                )?.searchByKeyForBuffer(finalUrl)
            }
        }
        if (buffer == null && stream == null) {
            WelderexLogApi.error(
                TAG, "handleWebViewRequest() url="
                        + finalUrl + " data is null!"
            )
        }

        // An empty buffer is not served. It falls through to stream, which is null on the buffer
        // paths.
        if (buffer != null && buffer.isNotEmpty()) {
            return ByteArrayInputStream(buffer)
        }
        return stream
    }

    /**
     * Combines storage data, the user, the device environment and serverData. A JSONException
     * leaves the object partly filled rather than failing.
     */
    private fun assembleAdDetailData(serverData: JSONObject): JSONObject {
        WelderexLogApi.error(TAG, "assembleAdDetailData()")
        val objectData = JSONObject()
        try {
            val localData = ModuleStorage.getDomainJson("web")
            val userData = JSONObject()
            val cookie = WelderexAppAccountApi.getLoginUserInfo()
            if (WelderexAppAccountApi.isLogin(cookie)) {
                // "uid" is added only for a logged-in user; otherwise userData stays empty.
                userData.put("uid", WelderexAppAccountApi.getCurrentLoginUserUid())
            }
            val evnData = JSONObject()
            var os = ""
            try {
                os = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                WelderexLogApi.exception(TAG, e)
                // Falls back to the unencoded release string if UTF-8 encoding is unavailable.
                os = Build.VERSION.RELEASE
            }
            evnData.put("os", os)
            evnData.put("cid", WelderexAppEnvApi.clientId)
            evnData.put("ver", WelderexAppEnvApi.version)
            evnData.put("ADID", WelderexAppEnvApi.getWelderexDeviceUUID())
            evnData.put("atype", WelderexAppEnvApi.atypeId)
            evnData.put("mod", Build.MODEL)
            evnData.put("chn", WelderexAppEnvApi.channel)

            objectData.put("localData", localData)
            objectData.put("userData", userData)
            objectData.put("evnData", evnData)
            objectData.put("serverData", serverData)
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
        return objectData
    }

    /**
     * Copies every query parameter of the URL into the request's JSON, plus "ts". A repeated
     * parameter contributes only its first value. A null argument makes invoke throw.
     */
    private class QueryParamCallback(private val names: Set<String>, private val uri: Uri) :
        Function1<JSONObject?, Unit> {
        private fun fillQueryParams(cdata: JSONObject) {
            for (name in names) {
                cdata.put(name, uri.getQueryParameter(name))
            }
            cdata.put("ts", WelderexAppEnvApi.ts)
        }

        override fun invoke(cdata: JSONObject?) {
            fillQueryParams(cdata!!)
        }
    }

    /**
     * Returns null only for a null or empty URL. Any other failure yields an empty stream.
     */
    private fun handleWelderexRequest(url: String?): InputStream? {
        WelderexLogApi.debug(TAG, "handlerWelderexRequest() url=" + url)
        if (url.isNullOrEmpty()) {
            return null
        }
        var inputStream: InputStream? = null
        try {
            val uri = Uri.parse(url)
            val path = uri.getLastPathSegment()
            // The first path segment plus a dot becomes the request domain, e.g.
            // "/welderex/a/get.php" gives "welderex.". A URL with no path segments throws here, and
            // the catch below handles it.
            val domain = uri.getPathSegments()[0] + "."
            val api: String
            if (path == null) {
                api = ""
            } else {
                // api runs from the first match of the last segment through one extra character:
                // for "…/get.php?x=1" it is "get.php?". If the segment ends the URL, substring
                // throws and the result is an empty stream.
                val index = url.indexOf(path)
                api = url.substring(index, index + path.length + 1)
            }
            val pathSegments = uri.getPathSegments()

            WelderexLogApi.debug(
                TAG, "handlerWelderexRequest() domain="
                        + domain + " api=" + api + " pathSegment="
                        + pathSegments.joinToString(" ") + "}"
            )
            val queryParams = uri.getQueryParameterNames()

            val response = WelderexAppRequestApi.stringRequest(
                domain,
                api,
                QueryParamCallback(
                    queryParams,
                    uri
                )
            )
            // A null response becomes an empty body rather than a failure.
            val bytes = response?.toByteArray() ?: byteArrayOf()
            inputStream = ByteArrayInputStream(bytes)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        if (inputStream == null) {
            WelderexLogApi.error(TAG, "handlerWelderexRequest() url=$url data is null!")
            inputStream = ByteArrayInputStream(byteArrayOf())
        }
        return inputStream
    }

    /**
     * Replies isLogin "1" without checking the login state again, then clears the callback so it
     * fires only once.
     */
    fun flushPendingLoginCallback() {
        if (!pendingLoginCallback.isNullOrEmpty()) {
            val returnCData = JSONObject()
            returnCData.put("isLogin", "1")
            sendCallback(pendingLoginCallback!!, returnCData)
            pendingLoginCallback = null
        }
    }

    override fun releaseWebView() {
        // Does nothing when no WebView is held.
        webView?.release()
    }

}
