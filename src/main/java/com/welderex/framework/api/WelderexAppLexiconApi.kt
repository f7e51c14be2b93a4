/*
 * Exposes lexicon and hdb operations as companion calls that forward to LexiconManager,
 * LexiconDict and the shared AppHub.hub instance. Installation, download and deletion go through
 * LexiconManager. Dictionaries fetched by name from AppHub.hub have matching release calls. The hd
 * dictionary is loaded, searched and freed through LexiconDict at class level. The only logic
 * added here is default arguments and locking.
 */
package com.welderex.framework.api

import androidx.annotation.WorkerThread
import com.welderex.framework.repo.lexicon.dao.DaoAppLocalHdb
import welderex.hub.AppHub
import welderex.hub.LexiconDict
import welderex.hub.LexiconManager

class WelderexAppLexiconApi {
    companion object {
        // 解压assets目录下的词典文件(挂起直到完成)
        @WorkerThread
        suspend fun blockDecompressAssetsLexicons(assetsDir: String?, progressCallback: ((Int, Int) -> Unit)? = null) {
            // As a suspend function it must be called from a coroutine, and @WorkerThread marks it
            // for a background thread. The progress callback is optional.
            LexiconManager.blockDecompressAssets(assetsDir, progressCallback)
        }

        // 解压缩hdb字典并安装
        @Synchronized
        fun decompressAssetsHdbs(assetsDir: String = "hdb/", progressCallback: ((Int, Int) -> Unit)? = null) {
            LexiconManager.decompressAssetsHdbs(assetsDir, progressCallback)
        }

        // 直接解压assets目录下的词典文件
        fun decompressAssetsLexicons(assetsDir: String?, progressCallback: ((Int, Int) -> Unit)? = null) {
            LexiconManager.decompressAssetsLexicons(assetsDir, progressCallback)
        }

        // 解压缩字典文件
        fun decompressLexicon(isBuildIn: Boolean, assetsDir: String?, cukuName: String?, isAdgz: Boolean, isOverwrite: Boolean = false): Boolean {
            // isOverwrite defaults to false when it is not passed.
            return LexiconManager.decompressLexicon(isBuildIn, assetsDir, cukuName, isAdgz, isOverwrite)
        }

        // 删除hdb
        fun deleteInstalledHdb(hdbName: String?): Boolean {
            return LexiconManager.deleteInstalledHdb(hdbName)
        }

        // 删除词典
        fun deleteInstalledLexicon(cukuName: String?): Boolean {
            return LexiconManager.deleteInstalledLexicon(cukuName)
        }

        // 下载安装词典
        fun downloadAndInstallCiku(cukuName: String?) {
            LexiconManager.downloadAndInstallCiku(cukuName)
        }

        // 通用词典
        fun getADict(cikuName: String?): LexiconDict? {
            // Fetched by name from the shared AppHub.hub. releaseADict with the same name, or
            // releaseAllADict, is the matching release path.
            return AppHub.hub.getADict(cikuName)
        }

        // 查词界面资源词典
        fun getBaseUiResLexicon(): LexiconDict? {
            return LexiconManager.getUiResourcesDict()
        }

        /**
         * internal limits this to the same module, unlike the per-name releaseADict below.
         */
        internal fun releaseAllADict() {
            AppHub.hub.releaseAllADict()
        }

        fun releaseADict(cikuName: String) {
            AppHub.hub.releaseADict(cikuName);
        }

        // 获取语块词典
        fun getChunkLexicon(): LexiconDict? {
            return LexiconManager.getChunkDict()
        }

        // 获取离线hdb
        fun getHdb(hdbFileName: String?): DaoAppLocalHdb? {
            // Paired with releaseHdb, which takes the same file name on AppHub.hub.
            return AppHub.hub.getHdb(hdbFileName)
        }

        // 获取lua词典
        fun getLuaLexicon(): LexiconDict? {
            return LexiconManager.getLuaDict()
        }

        // 获取词典查询关键词
        fun getNormalizeSearchKey(query: String?): String? {
            // Runs the query through LexiconDict.normalizeQuery, and a null query is passed on as
            // is.
            return LexiconDict.normalizeQuery(query)
        }

        // 判断hdb是否已安装
        fun isHdbHasInstall(hdbName: String?): Boolean {
            return LexiconManager.isHdbInstalled(hdbName)
        }

        // 判断是否已经下载词典
        fun isLexiconHasDownload(cukuName: String?, isAdgz: Boolean): Boolean {
            return LexiconManager.isLexiconDownloaded(cukuName, isAdgz)
        }

        // 判断是否已经安装词典
        fun isLexiconHasInstall(cukuName: String?): Boolean {
            return LexiconManager.isLexiconInstalled(cukuName)
        }

        // 加载免安装词典
        @Synchronized fun loadFreeInstallLexicon(cikuPath: String?): LexiconDict? {
            return LexiconManager.loadLexiconFromPath(cikuPath)
        }

        // 加载hd词典
        fun loadHdDict(destPath: String?): Boolean {
            // loadHdDict, searchHtml and releaseHdDict all call LexiconDict at class level, with
            // no dictionary instance passed in.
            return LexiconDict.loadDictFile(destPath)
        }

        // 获取adgz结尾的词典
        fun loadLexiconForAdgz(cikuName: String?): LexiconDict? {
            return LexiconManager.loadLexiconByName(cikuName)
        }

        fun releaseHdDict() {
            LexiconDict.freeHdDict()
        }

        fun releaseHdb(hdbFileName: String) {
            AppHub.hub.releaseHdb(hdbFileName)
        }

        /**
         * Returns the raw bytes from LexiconDict.searchBytes, and a null query is passed through.
         */
        fun searchHtml(query: String?): ByteArray? {
            return LexiconDict.searchBytes(query)
        }
    }
}
