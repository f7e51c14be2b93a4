/*
 * Acts as a process-wide hub of lazily built state: resource-id caches, fonts, lexicon
 * dictionaries, hdb databases, share-SDK clients, account info and screen scale. Every field lives
 * in the companion object, so all callers reaching it through `hub` share one copy. Resource
 * lookups turn a name into an id with Resources.getIdentifier, taking the type name from a known
 * platform resource and caching the result per name. Dictionaries and hdb files load through
 * LexiconManager, are cached by name and are closed through the release methods. The QQ, WeChat
 * and Weibo getters build their client only after the environment checks pass, and return null
 * otherwise.
 */
package welderex.hub

import com.tencent.tauth.Tencent as TencentApi
import android.graphics.Typeface
import android.os.Process
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.lexicon.dao.DaoAppLocalHdb
import com.welderex.log.api.WelderexLogApi.dLog
import com.welderex.log.api.WelderexLogApi.eLog
import com.welderex.log.api.WelderexLogApi.error
import com.welderex.log.api.WelderexLogApi.exception
import com.welderex.log.api.WelderexLogApi.iLog
import com.welderex.log.api.WelderexLogApi.nLog
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * hub 对象单例
 * */
class AppHub private constructor() {
    companion object {
        private val tag = AppHub::class.java.simpleName
        /**
         * Keyed by asset path. Only fonts that loaded are stored, and clearCaches leaves this map
         * untouched.
         */
        private val typefaceCache by lazy { HashMap<String, Typeface>() }
        /**
         * The only way to get an instance, because the constructor is private. SYNCHRONIZED makes
         * concurrent first calls build a single AppHub.
         */
        val hub: AppHub by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppHub() }
        /**
         * The value type is nullable, but getADict stores only non-null dictionaries. releaseADict
         * and releaseAllADict remove entries and call release on them.
         */
        private val aDictCache by lazy { HashMap<String, LexiconDict?>() }
        private val hdbCache by lazy { HashMap<String, DaoAppLocalHdb?>() }
        /**
         * Plain counters with no locking, read and bumped by nextLexiconId and nextHdbId.
         */
        private var lexiconCounter = 0
        private var hdbCounter = 0
        /**
         * Name-to-id caches, one per resource type. The array, string and color caches also store
         * a 0 result, so a missing name is not looked up again until clearCaches.
         */
        private val arrayIdCache by lazy { HashMap<String, Int>() }
        private val stringIdCache by lazy { HashMap<String, Int>() }
        private val colorIdCache by lazy { HashMap<String, Int>() }
        private val drawableIdCache by lazy { HashMap<String, Int>() }
        private val mipmapIdCache by lazy { HashMap<String, Int>() }
        private var cacheJson : JSONObject? = null

        private var gson: Gson? = null
        private val wordList by lazy { ArrayList<String>() }
        private var weiboApi: IWBAPI? = null
        private var qqApi: TencentApi? = null
        private var wechatApi: IWXAPI? = null
        private var accountInfo: AppAccountInfo? = null
        /**
         * Both stay 0F until setScaleX and setScaleY are called. Callers of the getters must allow
         * for that default.
         */
        private var scaleX: Float = 0F
        private var scaleY: Float = 0F
        private val pinyinJson by lazy { WelderexAppFileApi.getAssetFileText("pinyin.json") }
        /**
         * Filled on the first getTranslationPos call. It stays null if the asset is empty or fails
         * to parse, so the load is tried again on the next call.
         */
        private var posIndex : JSONObject? = null

        private val posMap : String by lazy{
            "{\"\\u0011\":\"pron.|\u4ee3\u8bcd\",\"\\u0012\":\"poss pron.|\u7269\u4e3b\u4ee3\u8bcd\",\"\\u0013\":\"n.|\u540d\u8bcd\"," +
                    "\"\\u0014\":\"npl.|\u590d\u6570\u540d\u8bcd\",\"\\u0015\":\"pl.|\u590d\u6570\",\"\\u0016\":\"plural pres|\u590d\u6570\u7684\u603b\u79f0\"," +
                    "\"!\":\"adj.|\u5f62\u5bb9\u8bcd\",\"\\\"\":\"adjective postpositive|\u5f62\u5bb9\u8bcd\u540e\u7f6e\u7684\",\"#\":" +
                    "\"poss adj.|\u6240\u6709\u683c\",\"$\":\"comp.|\u4fee\u9970\u8bed\",\"1\":\"adv.|\u526f\u8bcd\",\"2\":" +
                    "\"rel adv.|\u5173\u7cfb\u526f\u8bcd\",\"A\":\"v.|\u52a8\u8bcd\",\"B\":\"aux v.|\u52a9\u52a8\u8bcd\",\"C\":" +
                    "\"modal v.|\u60c5\u6001\u52a8\u8bcd\",\"D\":\"phr v.|\u77ed\u8bed\u52a8\u8bcd\",\"E\":\"vlink|\u8fde\u63a5\u52a8\u8bcd\",\"F\":" +
                    "\"modal aux vb.|\u60c5\u6001\u52a9\u52a8\u8bcd\",\"G\":\"vi.|\u4e0d\u53ca\u7269\u52a8\u8bcd\",\"H\":\"vt.|\u53ca\u7269\u52a8\u8bcd\"," +
                    "\"I\":\"vt fus.|\u4e0d\u53ef\u5206\u53ca\u7269\u52a8\u8bcd\",\"J\":\"vt sep.|\u53ef\u5206\u53ca\u7269\u52a8\u8bcd\",\"K\":" +
                    "\"pt.|\u8fc7\u53bb\u5f0f\",\"L\":\"infinitive marker|\u4e0d\u5b9a\u5f0f\u6807\u8bb0\",\"Q\":\"number|\u6570\u8bcd\"," +
                    "\"R\":\"ordinal number|\u5e8f\u6570\u8bcd\",\"S\":\"cardinal number|\u57fa\u6570\u8bcd\",\"a\":\"det.|\u9650\u5b9a\u8bcd\"," +
                    "\"b\":\"predeterminer|\u524d\u9650\u5b9a\u8bcd\",\"c\":\"definite article|\u5b9a\u51a0\u8bcd\",\"d\":" +
                    "\"indefinite article|\u4e0d\u5b9a\u51a0\u8bcd\",\"e\":\"rel det.|\u5173\u7cfb\u9650\u5b9a\u8bcd\",\"q\":" +
                    "\"prep.|\u4ecb\u8bcd\",\"r\":\"pp.|\u4ecb\u8bcd\u77ed\u8bed\",\"\u0081\":\"conj.|\u8fde\u8bcd\",\"\u0091\":" +
                    "\"exclam.|\u611f\u53f9\u8bcd\",\"\u0092\":\"interj.|\u611f\u53f9\u8bcd\",\"\u00a1\":\"abbr.|\u7f29\u5199\u8bcd\",\"\u00a2\":" +
                    "\"short form|\u7b80\u5f0f\u8bcd\",\"\u00a3\":\"symbol|\u7b26\u53f7\u8bcd\",\"\u00a4\":\"contraction|\u7f29\u7ea6\u8bcd\"," +
                    "\"\u00a5\":\"prefix|\u524d\u7f00\u8bcd\",\"\u00a6\":\"suffix|\u540e\u7f00\u8bcd\",\"\u00a8\":\"combing form|\u7ec4\u5408\u5f62\u5f0f\"," +
                    "\"\u00b0\":\"\u65e0\u8bcd\u6027\"}"
        }

        /**
         * Atomic, so free can count calls coming from any thread.
         */
        private val freeCounter = AtomicInteger(0)
    }


    /**
     * Pre-increments, so the first call logs and returns 1, the next 2, and so on. Ids are not
     * reset by anything in this class.
     */
    fun nextLexiconId(): Int {
        nLog("$tag->DaoAppLocalDict()->getLexiconId()=${lexiconCounter + 1}")
        return ++lexiconCounter
    }

    /**
     * Returns 0 for a null or empty name, for a name with no match, and when the lookup throws.
     */
    fun getMipmapId(name: String?): Int {
        if (name.isNullOrEmpty()) return 0

        return try {
            val app = AppBaseApplication.application
            // Uses its own cache, separate from getDrawableId's drawableIdCache.
            if (mipmapIdCache.containsKey(name)) mipmapIdCache[name] ?: 0
            else {
                // Asking for the type name of a known platform mipmap gives the resource type
                // string ("mipmap") without writing it out by hand.
                val type = app.resources.getResourceTypeName(android.R.mipmap.sym_def_app_icon)
                val id = app.resources.getIdentifier(name, type, app.packageName)
                // Only positive ids are cached. A name with no match is passed to getIdentifier
                // again on every call.
                if (id > 0) mipmapIdCache[name] = id
                id
            }
        } catch (e: Exception) {
            exception(tag, e)
            0
        }
    }

    /**
     * Resolves a string resource by name. For example, "foo" with no matching resource gets id 0,
     * which is cached, and the call returns "foo".
     */
    fun getStringRes(name: String?): String? {
        if (name.isNullOrEmpty()) return null
        val app = AppBaseApplication.application
        val id = try {
            if (stringIdCache.containsKey(name)) stringIdCache[name] ?: 0
            else {
                val type = app.resources.getResourceTypeName(android.R.string.cancel)
                val strId = app.resources.getIdentifier(name, type, app.packageName)
                stringIdCache[name] = strId
                strId
            }
        } catch (e: Exception) {
            // -1 marks a failed lookup. It is not cached, so the lookup is retried next time, and
            // the name is returned.
            exception(tag, e)
            -1
        }
        // Falls back to the name itself when no string resource is found
        return if (id > 0) app.getString(id) else name
    }

    /**
     * Builds the QQ client once and reuses it afterwards. It returns null, and stores nothing,
     * until the protocol is agreed, QQ is supported and the QQ_ID meta value is non-empty.
     */
    fun getQQApi(): TencentApi? {
        if (qqApi == null) {
            nLog("$tag->initQQApi()")
            if (!WelderexAppEnvApi.isAgreeWelderexProtocol()){
                nLog("$tag->initQQApi() failed with not agree lumen protocol")
                return null
            }
            val qqId = AppConfig2.queryMetaValue("QQ_ID");
            if(!WelderexAppEnvApi.isSupportQQ() || qqId.isNullOrEmpty()){
                nLog("$tag->initQQApi() failed isSupportQQ=${WelderexAppEnvApi.isSupportQQ()} qqId=$qqId")
                return null
            }
            val chatApi = try{
                // The third argument is the app's file provider authority, formed as the package
                // name plus ".provider".
                TencentApi.createInstance(qqId, AppBaseApplication.application, AppBaseApplication.application.packageName + ".provider")
            } catch (e: Exception)
            {
                // An exception while creating the client is treated the same as a null instance,
                // with no stack trace logged.
                null
            }
            if (chatApi == null) {
                nLog("$tag->initQQApi() failed tencent is null")
                return null
            }
            TencentApi.setDebugMode(true)
            qqApi = chatApi
        }
        return qqApi
    }


    /**
     * Maps a part-of-speech key through json/pos_index.json. Null or empty input returns null, and
     * so does an index that could not be loaded.
     */
    fun getTranslationPos(pos : String?): String? {
        if (pos.isNullOrEmpty()) return null
        if (posIndex == null) {
            runCatching {
                val str = WelderexAppFileApi.getAssetFileText("json/pos_index.json")
                if (!str.isNullOrEmpty()) posIndex = JSONObject(str)
            }.exceptionOrNull()?.let { exception(tag, it)}
        }
        // For a key missing from the index, optString returns an empty string rather than null.
        val indexPos = posIndex?.optString(pos)
        iLog("getTranslationPosMapping() pos=$pos indexPos=$indexPos")
        return indexPos
    }

    /**
     * Creates the WeChat client once, registers it with its app id and caches it. If the protocol
     * is not agreed, WeChat is unsupported or the app id is empty, it returns null and tries again
     * on the next call.
     */
    fun getWechatApi(): IWXAPI? {
        if (wechatApi == null) {
            nLog("$tag->initWechatApi()")
            if (!WelderexAppEnvApi.isAgreeWelderexProtocol()){
                nLog("$tag->initWechatApi() failed with not agree lumen protocol")
                return null
            }
            val wxAppId = WelderexAppEnvApi.wxAppId;
            if(!WelderexAppEnvApi.isSupportWechat || wxAppId.isEmpty()){
                nLog("$tag->initWechatApi() failed isSupportWechat=${WelderexAppEnvApi.isSupportWechat} wxAppId=$wxAppId")
                return null
            }
            wechatApi = WXAPIFactory.createWXAPI(AppBaseApplication.application, wxAppId, true).also{it.registerApp(wxAppId)}
        }
        return wechatApi
    }

    /**
     * Unlike the QQ and WeChat getters, this one does not check protocol agreement. It needs Weibo
     * support and a non-empty WEIBO_ID meta value.
     */
    fun getWeiboApi(): IWBAPI? {
        if(weiboApi == null) {
            nLog("$tag->initWeiboApi()")
            val wbAppId = AppConfig2.queryMetaValue("WEIBO_ID");
            if(!WelderexAppEnvApi.isSupportWeibo || wbAppId.isNullOrEmpty()){
                nLog("$tag->initWeiboApi() failed isSupportWeibo=${WelderexAppEnvApi.isSupportWeibo} wbAppId=$wbAppId")
                return null
            }
            val authInfo = AuthInfo(AppBaseApplication.application, wbAppId, "http://www.portal.example", "email")
            val wbAPI = WBAPIFactory.createWBAPI(AppBaseApplication.application)
            if (wbAPI == null) {
                nLog("$tag->initWeiboApi() failed wbAPI is null")
                return null
            }
            // Lets the code after registerApp see a failure that the listener reports before
            // registerApp returns.
            var failed = false
            wbAPI.registerApp(AppBaseApplication.application, authInfo, object : SdkListener {
                override fun onInitSuccess() {
                    dLog("$tag->initWeiboApi()->onInitSuccess()")
                    weiboApi = wbAPI
                }
                override fun onInitFailure(e: Exception?) {
                    eLog("$tag->initWeiboApi()->onInitFailure() err=${e?.message}")
                    failed = true
                    // Clears the field only when it still holds this same client, so a client
                    // built by a later call is not lost.
                    if (weiboApi === wbAPI) weiboApi = null
                }
            })
            // Stored without waiting for the listener unless it has failed already; a later
            // onInitFailure clears it, so a later call initialises again.
            if (!failed) weiboApi = wbAPI
        }
        return weiboApi
    }

    /**
     * Only counts and logs the call, with the process id, thread id and running total. The log
     * step runs in runCatching so a logging failure cannot escape to the caller.
     */
    fun free(uwid: String? = null) {
        freeCounter.incrementAndGet()
        runCatching {
            dLog("[free] uwid=$uwid current process=${Process.myPid()} thread=${Thread.currentThread().id} count=${getFreeCount()}")
        }.exceptionOrNull()?.let { exception(tag, it) }
    }

    fun getFreeCount(): Int {
        return freeCounter.get()
    }


    /**
     * Returns the stored instance if one is set. Otherwise it returns a new Gson, which is not
     * kept.
     */
    fun getGson(): Gson {
        return gson ?: Gson()
    }

    /**
     * Locks on the hub instance. If one release throws, forEach stops, the clear is skipped and
     * the exception is only logged.
     */
    @Synchronized
    fun releaseAllADict() {
        nLog("releaseAllADict()")
        try{
            aDictCache.values.forEach { it?.release() }
            aDictCache.clear()
        }
        catch (e: Exception) { exception(tag, e)}
    }

    /**
     * The entry is removed before release is called, so a release that throws still leaves the
     * name out of the cache.
     */
    @Synchronized
    fun releaseADict(cikuName: String) {
        val hdb = aDictCache[cikuName]
        if (hdb != null) {
            aDictCache.remove(cikuName)
            hdb.release()
        }
    }

    /**
     * typefaceCache and hdbCache are kept. releaseAllADict takes the instance lock; the other
     * clears here do not.
     */
    fun clearCaches() {
        arrayIdCache.clear()
        stringIdCache.clear()
        colorIdCache.clear()
        drawableIdCache.clear()
        mipmapIdCache.clear()
        wordList.clear()
        releaseAllADict()
        cacheJson = null
    }

    /**
     * Same remove-then-release order as releaseADict, on the hdb cache and under the same instance
     * lock.
     */
    @Synchronized
    fun releaseHdb(hdbFileName: String) {
        val hdb = hdbCache[hdbFileName]
        if (hdb != null) {
            hdbCache.remove(hdbFileName)
            hdb.release()
        }
    }

    fun setScaleX(scaleX: Float) {
        AppHub.scaleX = scaleX
    }

    fun setScaleY(scaleY: Float) {
        AppHub.scaleY = scaleY
    }

    /**
     * Replaces the contents of the shared list in place. A null or empty argument just leaves it
     * empty.
     */
    fun setWordList(words: List<String>?) {
        wordList.clear()
        if (!words.isNullOrEmpty()) wordList.addAll(words)
    }

    /**
     * Passing null, the default, clears the stored account and logs the uid being dropped.
     */
    @Synchronized
    fun setAccountInfo(appAccountInfo: AppAccountInfo? = null) {
        if (appAccountInfo == null) {
            dLog("$tag->clearAppAccountInfo() uid=${accountInfo?.uid}")
        } else {
            dLog("$tag->setCacheAppAccountInfo() uid=${appAccountInfo.uid}")
        }
        accountInfo = appAccountInfo
    }

    fun getADict(cikuName: String?): LexiconDict? {
        if (cikuName == null) return null
        if (!aDictCache.containsKey(cikuName)) {
            var hdb: LexiconDict? = null
            try {
                hdb = LexiconManager.loadLexiconByName(cikuName)
                if (hdb != null) aDictCache[cikuName] = hdb
            } catch (e: Exception) {
                error(tag, "Get DaoLocalADict $cikuName failed , because ${e.message}")
            }
            return hdb
        }
        return aDictCache[cikuName]
    }

    /**
     * Checks ModuleStorage first. With onlyCache true, a miss returns null and makes no network
     * call.
     */
    @WorkerThread
    fun getResourceData(dtype : String, url: String?, onlyCache: Boolean) : ByteArray?{
        if (url == null) return null
        var data : ByteArray? = ModuleStorage.getBytes(dtype, url)
        if (!onlyCache && data == null) {
            // The download is reached only on a cache miss, and on the main thread it throws
            // before any request is made.
            if (WelderexAppThreadApi.isMainThread())
                throw RuntimeException("getAppResourceData() failed NetworkOnMainThreadException!")
            data = WelderexAppRequestApi.downloadFileRequest(url)
            // The downloaded bytes are stored under the same dtype and url keys, so the next call
            // is served from storage.
            ModuleStorage.saveBytes(dtype, url, data, null)
        }
        return data
    }

    /**
     * Same lookup-and-cache flow as getColorId, using the array resource type.
     */
    fun getArrayId(name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        val app = AppBaseApplication.application
        try {
            return if (arrayIdCache.containsKey(name)) arrayIdCache[name] ?: 0
            else {
                val type = app.resources.getResourceTypeName(android.R.array.emailAddressTypes)
                val arrId = app.resources.getIdentifier(name, type, app.packageName)
                arrayIdCache[name] = arrId
                arrId
            }
        } catch (e: Exception) {
            exception(tag, e)
        }
        return 0
    }

    fun getColorId(name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        try {
            val app = AppBaseApplication.application
            return if (colorIdCache.containsKey(name)) colorIdCache[name] ?: 0
            else {
                // The type name comes from a known platform color, which gives "color".
                val type = app.resources.getResourceTypeName(android.R.color.background_dark)
                val id = app.resources.getIdentifier(name, type, app.packageName)
                colorIdCache[name] = id
                id
            }
        } catch (e: Exception) {
            exception(tag, e)
        }
        return 0
    }

    fun getDrawableId(name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        try {
            val app = AppBaseApplication.application
            return if (drawableIdCache.containsKey(name)) drawableIdCache[name] ?: 0
            else {
                val type = app.resources.getResourceTypeName(android.R.drawable.sym_def_app_icon)
                val id = app.resources.getIdentifier(name, type, app.packageName)
                // As in getMipmapId, only positive ids are cached, and this map is separate from
                // the mipmap one.
                if (id > 0) drawableIdCache[name] = id
                id
            }
        } catch (e: Exception) {
            exception(tag, e)
        }
        return 0
    }

    /**
     * A path that fails to load logs an error and returns null. It is not cached, so the next call
     * tries to load it again.
     */
    fun getFont(assetsFontPath: String?): Typeface? {
        if (assetsFontPath == null) return null
        val app = AppBaseApplication.application
        if (!typefaceCache.containsKey(assetsFontPath)) {
            try{
                val typeface = Typeface.createFromAsset(app.assets, assetsFontPath)
                typefaceCache[assetsFontPath] = typeface
            } catch (e: Exception) {
                error(tag, "getFont() $assetsFontPath failed , because ${e.message}")
                return null
            }
        }
        return typefaceCache[assetsFontPath]
    }

    /**
     * Mirrors getADict for hdb files: non-null results are cached by file name, and failures are
     * logged and retried on later calls.
     */
    fun getHdb(hdbFileName: String?): DaoAppLocalHdb? {
        if (hdbFileName == null) return null
        if (!hdbCache.containsKey(hdbFileName)) {
            var hdb: DaoAppLocalHdb? = null
            try {
                hdb = LexiconManager.loadLexiconHdb(hdbFileName)
                if (hdb != null) hdbCache[hdbFileName] = hdb
            } catch (e: Exception) {
                error(tag, "Get DaoAppLocalHdb $hdbFileName failed , because ${e.message}")
            }
            return hdb
        }
        return hdbCache[hdbFileName]
    }

    fun nextHdbId(): Int {
        nLog("$tag->DaoAppLocalHdb()->getHdbId()=${hdbCounter + 1}")
        return ++hdbCounter
    }

    /**
     * Returns the shared list itself, not a copy. Later setWordList or clearCaches calls change
     * what the caller holds.
     */
    fun getWordList() = wordList

    fun getAccountInfo() = accountInfo

    fun getScaleX() = scaleX

    fun getScaleY() = scaleY

}
