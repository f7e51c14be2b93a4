/*
 * Exposes native actions to page JavaScript through Android's JavascriptInterface and serves
 * intercepted WebView requests from bundled and downloaded resources. Most bridge methods take a
 * JSON string, parse it with org.json, do their work (logging, key-value storage in the "web"
 * module, environment queries, sharing, saving images, navigation), and reply by naming a
 * JavaScript callback that sendCallback posts to webView. webView must be assigned before any
 * reply or script injection can reach the page. Bridge calls arrive on a WebView worker thread, so
 * UI work is launched on the activity or posted to the view. When activity is null, activity-bound
 * actions are silently skipped.
 */
package welderex.hub

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import android.webkit.JavascriptInterface

import com.welderex.account.api.WelderexAccountModuleApi
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import com.welderex.web.js.WelderexBaseInterface
import com.welderex.web.view.WelderexWebView
import cn.telleto.android.digitize.wys_modern_german.R.string as StringRes

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Default js bridge.
 */
open class JsBridge(private val activity: AppDispatcherActivity?) : WelderexBaseInterface() {

    companion object {
        /**
         * JsBridge::class is fixed at compile time, so subclasses still log under the name
         * "JsBridge".
         */
        val TAG: String by lazy { JsBridge::class.java.simpleName }
    }

    /**
     * The target of every callback and injected script; while it is null, sendCallback,
     * runJsMethod, pushAppVersion and releaseWebView do nothing.
     */
    var webView: WelderexWebView? = null

    private var currentUrl: String? = null

    /**
     * Looked up once on first access and then cached; handleWebRequest reads it only to fetch the
     * error page when no index html can be found.
     */
    val baseUiResLexicon: LexiconDict? by lazy {
        WelderexAppLexiconApi.getBaseUiResLexicon()
    }

    /**
     * Loads the bundled drawable named after the url's base name and returns it
     * as png data, decoded at half size.
     */
    private fun loadPngResource(requestUrl: String): ByteArray? {
        try {
            val baseName = requestUrl.getBaseName()
            // A positive id means a bundled drawable or mipmap exists for the base name; any other
            // value falls through to the null return.
            val field = baseName.getDrawableOrMipmapId()
            val resources = AppBaseApplication.application.resources
            if (field > 0) {
                val o = BitmapFactory.Options()
                // With inJustDecodeBounds set, this first decode only fills o with the image size
                // and allocates no pixels.
                o.inJustDecodeBounds = true
                BitmapFactory.decodeResource(resources, field, o)
                // A sample size of 2 halves each side, so a 1080x1920 drawable decodes to 540x960,
                // a quarter of the pixels.
                o.inSampleSize = 2
                o.inJustDecodeBounds = false
                val src = BitmapFactory.decodeResource(resources, field, o)
                val bos = ByteArrayOutputStream()
                // PNG is lossless, so the encoder ignores the quality value of 100.
                src.compress(Bitmap.CompressFormat.PNG, 100, bos)
                val data = bos.toByteArray()
                return data
            }
        } catch (e: Exception) {
            // Any failure, including a null bitmap reaching compress, is logged here and the
            // caller receives null.
            WelderexLogApi.exception(TAG, e)
        }
        return null
    }

    // default js bridge.
    @JavascriptInterface
    fun closeLoadingPanel() {
        WelderexLogApi.error(TAG, "closeLoadingPanel")
        // The dismissal runs in a coroutine on the activity instead of on the calling bridge
        // thread; activities that are not AppBaseActivity ignore it.
        activity?.launch {
            (activity as? AppBaseActivity)?.dismissLoadingDialog()
        }
    }

    @JavascriptInterface
    fun commitLogs(str: String?) {
        WelderexLogApi.error(TAG, "commitLogs():$str")
        if (str.isNullOrEmpty()) {
            return
        }
        try {
            val jo = JSONObject(str)
            // isNull is true both for a missing key and for a JSON null, so both "type" and "log"
            // must carry values.
            if (jo.isNull("type") || jo.isNull("log")) {
                return
            }
            val type = jo.optString("type")
            val msg = jo.optString("log")
            if (type.isNullOrEmpty() || msg.isNullOrEmpty()) {
                return
            }
            // "error" goes to eLog and "debug" to dLog; every other type, for example "info", goes
            // to uLog.
            if (type == "error") {
                WelderexLogApi.eLog(msg)
            } else if (type == "debug") {
                WelderexLogApi.dLog(msg)
            } else {
                WelderexLogApi.uLog(msg)
            }
        } catch (e: Exception) {
            // Catching Exception also covers malformed JSON, so a bad payload is logged and the
            // method returns without writing anything.
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun consoleLog(str: String?) {
        WelderexLogApi.error(TAG, "consoleLog():$str")
        if (str.isNullOrEmpty()) {
            return
        }
        try {
            val jo = JSONObject(str)
            // Unlike commitLogs, this writes only to the error channel under TAG; a missing "log"
            // key yields an empty string, so nothing is written.
            val msg = jo.optString("log")
            if (!msg.isNullOrEmpty()) {
                WelderexLogApi.error(TAG, msg)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun deleteStorage(cdata: String?) {
        WelderexLogApi.error(TAG, "deleteStorage():$cdata")
        try {
            if (cdata.isNullOrEmpty()) {
                return
            }
            val jo = JSONObject(cdata)
            // Only the keys of "data" matter and their values are ignored: {"data":{"a":1,"b":0}}
            // deletes both "a" and "b" from the "web" module.
            val data = jo.optJSONObject("data")
            val successCallback: String? = jo.optString("successCallback")
            if (data != null) {
                val it = data.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    ModuleStorage.deleteResource("web", key)
                }
            }
            if (!successCallback.isNullOrEmpty()) {
                val jo2 = JSONObject()
                // Status "1" is reported whether or not the keys existed.
                jo2.put("status", "1")
                sendCallback(successCallback, jo2)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun exitApp() {
        WelderexLogApi.error(TAG, "exitApp")
        AppBaseApplication.application.closeApplication()
    }

    @JavascriptInterface
    fun getAppVersion(cdata: String?) {
        WelderexLogApi.error(TAG, "getAppVersion():$cdata")
        if (!cdata.isNullOrEmpty()) {
            val jo = JSONObject(cdata)
            val successCallback = jo.optString("successCallback")
            @Suppress("UNUSED_VARIABLE")
            val failedCallback = jo.optString("failedCallback")
            // The reply has the form {"appVersion": <version>}; it is sent only when a
            // successCallback name is supplied.
            if (!successCallback.isNullOrEmpty()) {
                val jo2 = JSONObject()
                jo2.put("appVersion", WelderexAppEnvApi.version)
                sendCallback(successCallback, jo2)
            }
        }
    }

    @JavascriptInterface
    fun getEnvironmentVariable(cdata: String?) {
        WelderexLogApi.error(TAG, "getEnvironmentVariable():$cdata")
        try {
            val joState = JSONObject()
            // The release string is URL-encoded; if UTF-8 encoding fails, the raw release is kept.
            var encodeOS: String = Build.VERSION.RELEASE
            try {
                encodeOS = URLEncoder.encode(encodeOS, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                WelderexLogApi.exception(TAG, e)
            }
            joState.put("os", encodeOS)
            joState.put("cid", WelderexAppEnvApi.clientId)
            joState.put("ver", WelderexAppEnvApi.version)
            joState.put("ADID", "")
            joState.put("atype", WelderexAppEnvApi.atypeId)
            joState.put("mod", Build.MODEL)
            joState.put("chn", WelderexAppEnvApi.channel)
            // The offset is servertime minus the device clock: 1,000,500 against 1,000,000 gives
            // 500, so a positive value means servertime is ahead.
            joState.put("delta", WelderexAppEnvApi.servertime - System.currentTimeMillis())
            val info = WelderexAppAccountApi.getLoginUserInfo()
            // "0" is treated like a missing uid, so the "uid" key is present only for a real
            // non-empty id.
            if (info != null && info.uid != null && !info.uid.isNullOrEmpty() && info.uid != "0") {
                joState.put("uid", info.uid)
            }
            // When the grant list is null or empty, "bought_grant" is omitted entirely rather than
            // sent as an empty array.
            val productIds = WelderexAppAuthApi.getUserOrderGrants(false)
            val product_ids = JSONArray()
            if (!productIds.isNullOrEmpty()) {
                for (i in productIds) {
                    product_ids.put(i)
                }
                joState.put("bought_grant", product_ids)
            }
            // The state is built before cdata is checked, but it is sent only when cdata names a
            // successCallback.
            if (!cdata.isNullOrEmpty()) {
                val jo = JSONObject(cdata)
                val successCallback = jo.optString("successCallback")
                @Suppress("UNUSED_VARIABLE")
                val failedCallback = jo.optString("failedCallback")
                if (!successCallback.isNullOrEmpty()) {
                    sendCallback(successCallback, joState)
                }
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun getStorage(cdata: String?) {
        WelderexLogApi.error(TAG, "getStorage():$cdata")
        try {
            if (cdata.isNullOrEmpty()) {
                return
            }
            val jo = JSONObject(cdata)
            val successCallback = jo.optString("successCallback")
            val joState = JSONObject()
            // Two request forms are accepted: "data" holds an array of keys and gets one property
            // per key, while "key" holds a single key and gets {key, value}. "data" takes
            // precedence.
            if (jo.has("data")) {
                val product_ids = jo.optJSONArray("data")
                if (product_ids != null && product_ids.length() > 0) {
                    for (i in 0 until product_ids.length()) {
                        val key = product_ids.optString(i)
                        var value: String? = null
                        // The version keys read storage directly; "isVip" and "isAuthority" are
                        // never stored and are computed from appMembershipGrant, with false and
                        // true as the second argument respectively, and reported as "1" or "0".
                        when (key) {
                            "cur_version", "last_version" -> value = ModuleStorage.getString("web", key)
                            "isVip" -> value = if (WelderexAppAuthApi.isAuthorize(WelderexAppEnvApi.appMembershipGrant, false)) {
                                "1"
                            } else {
                                "0"
                            }
                            "isAuthority" -> value = if (WelderexAppAuthApi.isAuthorize(WelderexAppEnvApi.appMembershipGrant, true)) {
                                "1"
                            } else {
                                "0"
                            }
                            else -> {
                                value = ModuleStorage.getString("web", key)
                                // a stored value that isn't a json object is passed on as a plain string
                                if (value.isNullOrEmpty()) {
                                    JSONObject()
                                } else {
                                    runCatching { JSONObject(value) }.getOrNull()
                                }
                            }
                        }
                        // org.json removes a key when put is given null, so a key with no stored
                        // value is simply absent from the reply.
                        joState.put(key, value)
                    }
                }
            } else if (jo.has("key")) {
                val key = jo.optString("key")
                val value = ModuleStorage.getString("web", key)
                joState.put("key", key)
                joState.put("value", value)
            }
            // The callback is invoked with whatever successCallback holds, which is "" when the
            // field is missing.
            sendCallback(successCallback, joState)
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun getTimeShift(cdata: String?) {
        WelderexLogApi.error(TAG, "getServerTime():$cdata")
        if (!cdata.isNullOrEmpty()) {
            val jo = JSONObject(cdata)
            val successCallback = jo.optString("successCallback")
            @Suppress("UNUSED_VARIABLE")
            val failedCallback = jo.optString("failedCallback")
            if (!successCallback.isNullOrEmpty()) {
                val jo2 = JSONObject()
                // This is the same servertime-minus-clock offset that getEnvironmentVariable
                // reports under "delta".
                jo2.put("delta", WelderexAppEnvApi.servertime - System.currentTimeMillis())
                sendCallback(successCallback, jo2)
            }
        }
    }

    @JavascriptInterface
    fun getvip(cdata: String?) {
        WelderexLogApi.error(TAG, "getvip() cdata=$cdata")
        runCatching {
            activity?.let {
                val intent = Intent()
                // setPackage restricts the implicit intent to this app's own components; the extra
                // carries the membership grant.
                intent.setPackage(it.packageName)
                intent.action = "action.dict.purchase"
                intent.putExtra("extra_key_grant", WelderexAppEnvApi.appMembershipGrant)
                it.startActivity(intent)
            }
        }.onFailure {
            // This also catches the case where no activity in the package handles the action.
            WelderexLogApi.exception(TAG, it)
        }
    }

    @JavascriptInterface
    fun isOtherAppInstalled(cdata: String?) {
        WelderexLogApi.error(TAG, "isOtherAppInstalled $cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        runCatching {
            val jo = JSONObject(cdata)
            val appId = jo.optString("appId")
            val successCallback = jo.optString("successCallback")
            val isInstalled = WelderexAppMarketApi.isOtherAppInstalled(appId)
            val joState = JSONObject()
            // Status is sent as the number 1 or 0, whereas the storage methods send the string
            // "1".
            joState.put("status", if (isInstalled) 1 else 0)
            sendCallback(successCallback, joState)
        }.onFailure {
            WelderexLogApi.exception(TAG, it)
        }
    }

    /**
     * Resolves a WebView request URL to a stream, and never returns null. Fonts come from assets;
     * favicon gets an empty body. Guide PNGs come from drawables. Everything else tries the
     * ui_resources dictionary first and then the remote hub for non-localhost URLs. The main index
     * adds further fallbacks: the assets path, then the inline html, then the error page.
     */
    fun handleWebRequest(indexUrl: String?,
                                 requestUrl: String?,
                                 buildInIndexHtmlAssetsPath: String?,
                                 buildInIndexHtmlData: String?): InputStream {
        WelderexLogApi.debug(TAG, "handlerAppWebRequest() url=$requestUrl")
        var inStream: InputStream? = null
        var data: ByteArray? = null
        try {
            if (requestUrl.isNullOrEmpty()) {
                return ByteArrayInputStream(ByteArray(0))
            }
            val url = requestUrl.replace("https://localhost/", "")
            // Only an exact match with indexUrl counts as the main page, and only the main page
            // gets the built-in html fallbacks.
            val mainIndex = indexUrl == requestUrl
            val isFont: Boolean = (requestUrl.endsWith(".ttf", true) ||
                    requestUrl.endsWith(".otf", true))
            if (isFont) {
                val name = requestUrl.getFileName()
                // A null from the "font/" asset lookup triggers a second try under "themes/font/";
                // font requests return here and skip the data step below.
                inStream = "font/$name".openAsset()
                if (inStream == null) {
                    inStream = "themes/font/$name".openAsset()
                }
                return inStream ?: ByteArrayInputStream(ByteArray(0))
            } else if (requestUrl.contains("favicon.ico")) {
                return ByteArrayInputStream(ByteArray(0))
            } else if (requestUrl.endsWith(".png", true) || requestUrl.endsWith(".webp", true)) {
                // Matches paths such as "/img/guide3.png", which are served from bundled drawables
                // at half size; .webp URLs never match because the pattern requires ".png".
                if (Regex("/img/guide\\d+\\.png").containsMatchIn(requestUrl)) {
                    data = loadPngResource(url)
                } else {
                    data = WelderexAppLexiconApi.getADict("${WelderexAppEnvApi.atypeName}.ui_resources")?.searchByKeyForBuffer(url)
                    // The hub is consulted only for URLs that are not local, since a local URL has
                    // no remote source.
                    if (data == null && !requestUrl.startsWith("https://localhost")) {
                        data = AppHub.hub.getResourceData(WelderexAppEnvApi.atypeId.toString(), requestUrl, false)
                    }
                }
            } else {
                data = WelderexAppLexiconApi.getADict("${WelderexAppEnvApi.atypeName}.ui_resources")?.searchByKeyForBuffer(url)
                if (data == null && !requestUrl.startsWith("https://localhost")) {
                    data = AppHub.hub.getResourceData(WelderexAppEnvApi.atypeId.toString(), requestUrl, false)
                }
                if (data == null && mainIndex) {
                    if (buildInIndexHtmlAssetsPath != null) {
                        inStream = buildInIndexHtmlAssetsPath.openAsset()
                    }
                    if (inStream == null && !buildInIndexHtmlData.isNullOrEmpty()) {
                        inStream = ByteArrayInputStream(buildInIndexHtmlData.toByteArray(Charsets.UTF_8))
                    }
                    if (inStream == null) {
                        // This is the last fallback: the bundled error page, or an empty body if
                        // baseUiResLexicon or its entry is missing.
                        inStream = ByteArrayInputStream(baseUiResLexicon?.searchByKeyForBuffer("html/welderex_error_html.html") ?: ByteArray(0))
                    }
                }
            }
        } catch (e: Exception) {
            // After an exception, anything already found in data or inStream is still returned.
            WelderexLogApi.exception(TAG, e)
        }
        // Resolved bytes take precedence over any stream opened earlier.
        if (data != null) {
            inStream = ByteArrayInputStream(data)
        }
        if (inStream == null) {
            data = ByteArray(0)
            inStream = ByteArrayInputStream(data)
        }
        return inStream
    }

    fun pushAppVersion() {
        try {
            val serverTag = WelderexAppEnvApi.serverTag
            // A serverTag of "beta" with version "2.1" gives "v 2.1 (beta)"; an empty tag gives "v
            // 2.1 " with a trailing space.
            val envTag = if (serverTag.isNullOrEmpty()) "" else "($serverTag)"
            val version = "v " + WelderexAppEnvApi.version + " " + envTag
            val versionCode = "var appVersion = '$version';"
            // Two scripts run in order: the first defines the global appVersion, and the second
            // passes {"version": ...} to the page's refreshAppVersion.
            webView?.loadUrl("javascript:$versionCode")
            val cdata = JSONObject()
            cdata.put("version", version)
            webView?.loadUrl("javascript:" + "refreshAppVersion" + "(" + cdata.toString() + ");")
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun onPressBack() {
        WelderexLogApi.error(TAG, "onPressBack()")
        // Back handling touches the UI, so it is moved onto the UI thread.
        activity?.runOnUiThread { activity.onBackPressed() }
    }

    @JavascriptInterface
    fun openApplets(cdata: String?) {
        WelderexLogApi.error(TAG, "openApplets cdata=$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jo = JSONObject(cdata)
            val appletId = jo.optString("appletId")
            var path = jo.optString("path")
            // Both spellings are accepted, with "path" taking precedence over "miniProgramPath"
            // and "miniprogramType" over "miniProgramType".
            if (path.isNullOrEmpty()) {
                path = jo.optString("miniProgramPath")
            }
            var miniType = jo.optString("miniprogramType")
            if (miniType.isNullOrEmpty()) {
                miniType = jo.optString("miniProgramType")
            }
            val query = try {
                // A "query" given as an object is passed on as its JSON text; when it is not an
                // object, optJSONObject yields null.
                jo.optJSONObject("query")?.toString()
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                jo.optString("query")
            }
            PromotionManager.openApplets(appletId, path, miniType, query)
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun openMarket(cdata: String?) {
        WelderexLogApi.error(TAG, "openMarket $cdata")
        try {
            // Empty input, or input without "packageName", opens the default market page.
            if (cdata.isNullOrEmpty()) {
                WelderexAppMarketApi.openMarket()
                return
            }
            val jo = JSONObject(cdata)
            val packageName = jo.optString("packageName")
            if (!packageName.isNullOrEmpty()) {
                WelderexAppMarketApi.openMarket(packageName)
            } else {
                WelderexAppMarketApi.openMarket()
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun openNativeActivity(cdata: String?) {
        WelderexLogApi.error(TAG, "openNativeActivity $cdata")
        try {
            // Null or malformed input throws inside this try and is only logged.
            val jo = JSONObject(cdata)
            val clickType = jo.optString("clickType")
            // Nothing happens without a non-empty clickType. Every key with a non-empty string
            // form is copied, clickType included, so {"clickType":"x","id":5,"n":""} becomes
            // {clickType=x, id=5}.
            if (!clickType.isNullOrEmpty()) {
                val displayMap: MutableMap<String, String> = HashMap()
                val it = jo.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    if (key.isNullOrEmpty()) {
                        continue
                    }
                    val value = jo.optString(key)
                    if (!value.isNullOrEmpty()) {
                        displayMap[key] = value
                    }
                }
                PromotionManager.handlePromotionClickEvents(activity, displayMap)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun requestLogin(cdata: String?) {
        WelderexLogApi.error(TAG, "requestLogin() cdata=$cdata")
        // Does nothing for a user who is already logged in.
        if (WelderexAppAccountApi.isLogin()) {
            return
        }
        try {
            val clazz = WelderexAccountModuleApi::class.java
            // The account module is opened by reflection as a static call with the activity as its
            // argument; invoke takes null as the receiver for a static method, and a missing
            // method is only logged.
            val method = clazz.getMethod("openWelderexAccountModule", Activity::class.java)
            method.invoke(null, activity)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun requestNativePay(cdata: String?) {
        WelderexLogApi.error(TAG, "requestNativePay $cdata")
        activity?.launch {
            val jo = JSONObject(if (cdata.isNullOrEmpty()) "{}" else cdata)
            val grant = jo.optString("grant")
            val num = jo.optString("quantity")

        }
    }

    @JavascriptInterface
    fun onWebDialogShow(cdata: String?) {
        WelderexLogApi.error(TAG, "onWebDialogShow $cdata")
    }

    @JavascriptInterface
    fun savePicture(cdata: String?) {
        WelderexLogApi.error(TAG, "savePicture $cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        // The permission helper needs a live activity, so no work is done without one.
        if (activity == null) {
            return
        }
        try {
            val jo = JSONObject(cdata)
            val imgData = jo.optString("imgData")
            val imgUrl = jo.optString("imgUrl")
            // The lambda holds all the work; request code 1000 identifies this permission request.
            WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 1000, {
                activity.launch {
                    (activity as? AppBaseActivity)?.showLoadingDialog(StringRes.P, true)
                    try {
                        val jo2 = JSONObject(cdata)
                        val imgData2 = jo2.optString("imgData")
                        val imgUrl2 = jo2.optString("imgUrl")
                        // Inline image data takes priority over imgUrl; when both are empty, only
                        // the loading dialog is shown and then dismissed.
                        if (imgData2.isNotEmpty() || imgUrl2.isNotEmpty()) {
                            val bitmap = if (imgData2.isNotEmpty()) {
                                withContext(Dispatchers.IO) {
                                    // substringAfter drops a data-URL prefix such as
                                    // "data:image/png;base64,"; if no delimiter is present it
                                    // returns the whole string, so bare base64 also works.
                                    val bitmapStr = imgData2.substringAfter("base64,")
                                    val bitmapArray = Base64.decode(bitmapStr, 0)
                                    // decodeByteArray returns null for undecodable bytes, which
                                    // leads to the failure toast below.
                                    return@withContext BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                                }
                            } else {
                                withContext(Dispatchers.IO) {
                                    val byteArray = WelderexAppRequestApi.downloadFileRequest(imgUrl2)
                                    if (byteArray != null && byteArray.isNotEmpty()) {
                                        return@withContext BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                                    }
                                    return@withContext null
                                }
                            }
                            if (bitmap == null) {
                                WelderexAppUiApi.showToast(StringRes.c)
                            } else {
                                // A null bitmap or a failed gallery save shows StringRes.c; only a
                                // successful save shows StringRes.d.
                                if (WelderexAppUiApi.saveImageToGallery(bitmap)) {
                                    WelderexAppUiApi.showToast(StringRes.d)
                                } else {
                                    WelderexAppUiApi.showToast(StringRes.c)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // The exception is swallowed so that the dismissLoadingDialog after this
                        // block still runs.
                        WelderexLogApi.exception(TAG, e)
                    }
                    (activity as? AppBaseActivity)?.dismissLoadingDialog()
                }
            })
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun setStorage(cdata: String?) {
        WelderexLogApi.error(TAG, "setStorage():$cdata")
        try {
            if (cdata.isNullOrEmpty()) {
                return
            }
            val jo = JSONObject(cdata)
            val successCallback = jo.optString("successCallback")
            if (jo.has("data")) {
                val data = jo.optJSONObject("data")
                if (data != null) {
                    val it = data.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        var value: String? = null
                        // Values under "kc_" keys are treated as objects and stamped with state 2
                        // and the current ts as modify_time before saving.
                        if (key.startsWith("kc_")) {
                            val child = data.optJSONObject(key)
                            if (child != null) {
                                child.put("state", 2)
                                child.put("modify_time", WelderexAppEnvApi.ts)
                            }
                            value = child.toString()
                        } else {
                            // Other values are stored as text, so 5 becomes "5" and a nested
                            // object becomes its JSON text.
                            value = data.optString(key)
                        }
                        if (value != null) {
                            ModuleStorage.save("web", key, value, null)
                        }
                    }
                }
            } else if (jo.has("key")) {
                // Single-entry form: an absent "value" saves an empty string.
                val key = jo.optString("key")
                val value = jo.optString("value")
                ModuleStorage.save("web", key, value, null)
            }
            // Unlike getStorage, this replies only when a callback name is given, always with
            // status "1".
            if (!successCallback.isNullOrEmpty()) {
                val jo2 = JSONObject()
                jo2.put("status", "1")
                sendCallback(successCallback, jo2)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun sharePage(cdata: String?) {
        WelderexLogApi.error(TAG, "sharePage():$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jo = JSONObject(cdata)
            val shareUrl = jo.optString("url")
            val title = jo.optString("title")
            val desc = jo.optString("desc")
            val img = jo.optString("img")
            activity?.launch {
                // The download and decode run on the IO dispatcher; an empty or failed download
                // gives a null bitmap, and the page is shared without an image.
                val bitmap = async(Dispatchers.IO) {
                    val byteArray = WelderexAppRequestApi.downloadFileRequest(img)
                    if (byteArray != null && byteArray.isNotEmpty()) {
                        return@async BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    } else {
                        return@async null
                    }
                }.await()
                // The share target is the fixed string "wechat_friends" for every call.
                WelderexAppShareApi.shareWebPage("wechat_friends", activity, title, shareUrl, desc, bitmap)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun sharePicture(cdata: String?) {
        WelderexLogApi.error(TAG, "sharePicture()")
        if (cdata.isNullOrEmpty()) {
            return
        }
        // Loads the image the same way as savePicture, but without a permission check; a null
        // bitmap shows StringRes.f0 instead of sharing.
        activity?.launch {
            (activity as? AppBaseActivity)?.showLoadingDialog(StringRes.P, true)
            try {
                val jo = JSONObject(cdata)
                val imgData = jo.optString("imgData")
                val imgUrl = jo.optString("imgUrl")
                if (imgData.isNotEmpty() || imgUrl.isNotEmpty()) {
                    val bitmap = if (imgData.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            val bitmapStr = imgData.substringAfter("base64,")
                            val bitmapArray = Base64.decode(bitmapStr, 0)
                            return@withContext BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                        }
                    } else {
                        withContext(Dispatchers.IO) {
                            val byteArray = WelderexAppRequestApi.downloadFileRequest(imgUrl)
                            if (byteArray != null && byteArray.isNotEmpty()) {
                                return@withContext BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                            }
                            return@withContext null
                        }
                    }
                    if (bitmap == null) {
                        WelderexAppUiApi.showToast(StringRes.f0)
                    } else {
                        WelderexAppShareApi.shareImage("wechat_friends", activity, bitmap)
                    }
                }
            } catch (e: Exception) {
                // Swallowed so that the loading dialog below is always dismissed.
                WelderexLogApi.exception(TAG, e)
            }
            (activity as? AppBaseActivity)?.dismissLoadingDialog()
        }
    }

    @JavascriptInterface
    fun showLoadingPanel(cdata: String?) {
        WelderexLogApi.error(TAG, "showLoadingPanel $cdata")
        activity?.launch {
            // Empty input is parsed as "{}", so the dialog falls back to the default string
            // resource as its message.
            val jo = JSONObject(if (cdata.isNullOrEmpty()) "{}" else cdata)
            val message = jo.optString("message")
            (activity as? AppBaseActivity)?.let {
                val showMsg = if (message.isNullOrEmpty()) it.getString(StringRes.P) else message
                it.showLoadingDialog(showMsg, true)
            }
        }
    }

    @JavascriptInterface
    fun showNativeToast(cdata: String?) {
        WelderexLogApi.error(TAG, "showNativeToast():$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jo = JSONObject(cdata)
            val message = jo.optString("message")
            // A missing or empty "message" shows no toast.
            if (!message.isNullOrEmpty()) {
                WelderexAppUiApi.showToast(message)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    @JavascriptInterface
    fun updateAppVersion() {
        WelderexLogApi.error(TAG, "updateAppVersion()")
        WelderexAppRequestApi.update()
    }

    @JavascriptInterface
    fun updateDialogDimAmount(cdata: String?) {
        WelderexLogApi.error(TAG, "updateDialogDimAmount $cdata")
        activity?.launch {
            val jo = JSONObject(if (cdata.isNullOrEmpty()) "{}" else cdata)
            val dimAmount = jo.optString("dimAmount")

        }
    }

    @JavascriptInterface
    fun closeCurrentActivity() {
        WelderexLogApi.error(TAG, "closeCurrentActivity")
    }

    // region for web callback
    fun runJsMethod(methodName: String) {
        // post queues the call on the view's UI thread, because bridge methods run off it; webView
        // is read again when the runnable runs, so a view cleared in the meantime is skipped.
        webView?.post { webView?.callJsMethod(methodName) }
    }

    fun sendCallback(methodName: String, jo: JSONObject) {
        // Every reply in this class goes through here, with jo passed as the callback's argument.
        webView?.post { webView?.callJsMethod(methodName, jo) }
    }
    // endregion

    fun getActivity() = activity

    open fun releaseWebView() {
        // Open so that subclasses can add their own teardown.
        webView?.release()
    }

    fun updateCurrentUrl(url: String?) {
        // Stores the url for later use; nothing in this class reads it back.
        currentUrl = url
    }

}
