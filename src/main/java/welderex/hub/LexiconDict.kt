/*
 * Manages one native lexicon dictionary through the inherited BaseDaoLocalDict calls. convertDict
 * turns the source file into the converted file at destPath, and initDict loads that file under
 * dictId. The search methods look up keys only while the last load succeeded, and release unloads
 * the dictionary. The companion handles a separate file loaded by path alone, serializes its
 * searches on a shared lock, and normalizes queries.
 */
package welderex.hub

import com.welderex.ciku.BaseDaoLocalDict
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.log.api.WelderexLogApi

class LexiconDict(
    // 待转换的词库文件路径
    private var srcPath: String?,
    // 转换后的词库文件路径
    private var destPath: String?,
    token: Int,
    private var dictId: Int,
) : BaseDaoLocalDict() {

    /**
     * The stored token is the constructor argument plus a fixed offset, and that sum is what
     * convertADict and loadADict receive. Int arithmetic makes a large argument wrap around
     * instead of failing.
     */
    private var token: Int = token + 948873246

    // 词库初始化状态
    private var lexiconLoaded = false

    // 释放已加载的词库
    fun release() {
        WelderexLogApi.nLog("${className()}${"->releaseADict()"} lexicon path=$destPath lexiconLoadStatus=$lexiconLoaded")

        if (lexiconLoaded) {
            releaseADict(dictId)
        }
        // Cleared even when nothing was loaded, so calling release twice never calls releaseADict
        // twice.
        lexiconLoaded = false
    }

    // 转换词库文件
    fun convertDict(): Boolean {
        val start = System.currentTimeMillis()
        var ret = false
        // A missing source returns false without touching destPath, so an earlier converted file
        // survives.
        if (WelderexAppFileApi.isFileExist(srcPath)) {
            val abroad = if (WelderexAppEnvApi.isShangdi) 1 else 0
            val code = convertADict(
                abroad,
                srcPath!!,
                destPath!!,
                token,
            )
            // Any code of zero or above counts as success: 0 gives true and -2 gives false.
            ret = code >= 0
            // The source is removed whether or not conversion worked. A failed run cannot be
            // retried from the same file, and a failed output is deleted so initDict never loads
            // it.
            WelderexAppFileApi.deleteFileOrDir(srcPath)
            if(!ret){
                WelderexAppFileApi.deleteFileOrDir(destPath)
            }
            WelderexLogApi.nLog("${className()}${"->convertDict()"} $destPath status=$ret consume=${
                (System.currentTimeMillis() - start)
            }")
        } else {
            WelderexLogApi.nLog("${className()}${"->convertDict()"} failed $srcPath not exist")
        }

        return ret
    }

    // 加载词库文件
    fun initDict(): Boolean {
        val start = System.currentTimeMillis()
        var ret = false
        if (WelderexAppFileApi.isFileExist(destPath)) {
            // The load type is 1 when isShangdi is set or appLexiconType is 1, and 0 in every
            // other case.
            val type = if (WelderexAppEnvApi.isShangdi) {
                1
            } else {
                when (WelderexAppEnvApi.appLexiconType) {
                    1 -> 1
                    else -> 0
                }
            }

            // Only -1 counts as a load failure here, while convertDict and loadDictFile treat
            // every negative code as failure.
            ret = (loadADict(
                type,
                dictId,
                destPath!!,
                token,
            ) != -1)

            WelderexLogApi.nLog("${className()}${"->initDict()"} $destPath status=$ret consume=${
                (System.currentTimeMillis() - start)
            }")
        } else {
            WelderexLogApi.eLog("${className()}${"->initDict()"} failed $destPath not Exist!")
        }

        // Holds the result of the last initDict. A failed reload makes every search return null
        // until a later load succeeds.
        lexiconLoaded = ret
        return ret
    }

    // 搜索关键词
    fun searchByKey2(key: String?): String? {
        // Both search methods stop before the native call if the last initDict failed or release
        // has run.
        if (!lexiconLoaded) {
            WelderexLogApi.eLog("${className()}${"->searchByKey()"} failed lexiconLoadStatus=$lexiconLoaded dictId=$dictId key=${key}!")
            return null
        }

        var ret: String? = null

        // A null or empty key skips the lookup and returns null without logging.
        if (null != key && key.isNotEmpty()) {
            val result = searchByKey(dictId, key)
            // An empty result is also treated as no hit. String(result) decodes the bytes as
            // UTF-8.
            if (result != null && result.isNotEmpty()) {
                ret = String(result)
            } else {
                WelderexLogApi.dLog("${className()}${"->searchByKey()"} failed lexicon path=$destPath dictId=$dictId key=${key}!")
            }
        }

        return ret
    }

    fun searchByKeyForBuffer(key: String?): ByteArray? {
        if (!lexiconLoaded) {
            WelderexLogApi.eLog("${className()}${"->searchByKeyForBuffer()"} failed lexiconLoadStatus=$lexiconLoaded dictId=$dictId key=${key}!")
            return null
        }

        var ret: ByteArray? = null

        if (null != key && key.isNotEmpty()) {
            // Unlike searchByKey2, this returns an empty array from the native search as it is,
            // without logging.
            ret = searchByKey(dictId, key)
            if (ret == null) {
                WelderexLogApi.dLog("${className()}${"->searchByKeyForBuffer()"} failed dictId=$dictId lexicon path=$destPath key=${key}!")
            }
        }

        return ret
    }

    companion object{
        private val classNameLazy = lazy {
            LexiconDict::class.java.simpleName
        }

        private fun className(): String = classNameLazy.value

        /**
         * synchronized locks on this interned String literal, so code locking on an equal literal
         * shares the same monitor.
         */
        private val searchLockKey = "lexcion_search_lock"

        fun loadDictFile(destPath: String?): Boolean{
            val start = System.currentTimeMillis()
            var ret = false
            if (WelderexAppFileApi.isFileExist(destPath)) {
                // Loads by path only, with no dictId or token, and reports success for any code of
                // zero or above.
                ret = (loadHddict(destPath!!) >= 0)
                WelderexLogApi.nLog("${className()}${"->loadHdDict()"} $destPath status=$ret consume=${
                    (System.currentTimeMillis() - start)
                }")
            } else {
                WelderexLogApi.nLog("${className()}${"->loadHdDict()"} failed $destPath not exist")
            }
            return ret
        }

        fun searchBytes(query: String?): ByteArray? {
            // Serializes the native HTML searches across threads. A null or empty query returns
            // null without calling native code.
            return synchronized(searchLockKey) {
                query
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { hddictSearchHtml(it) }
            }
        }

        fun freeHdDict(): Int {
            return freeHddict()
        }

        fun normalizeQuery(query: String?): String? {
            return query
                ?.takeIf { it.isNotEmpty() }
                ?.let { getNormalizeKey(it) }
        }
    }
}
