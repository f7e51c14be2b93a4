/*
 * Installs, loads, deletes and checks dictionary files kept under the app's "data/" folder, with
 * packed archives (".adgz" or ".dgz") staged under "download/". Built-in dictionaries are copied
 * from an assets folder into download/ and then unpacked by LexiconDict.convertDict into
 * data/<name>. Downloaded ones are looked for in download/ and then in the external download
 * folder. Loading opens an existing data/ file through LexiconDict.initDict or
 * DaoAppLocalHdb.loadHdb, each with a fresh id from AppHub.hub. The @Synchronized methods all lock
 * the same companion object, so installs and loads run one at a time, while the delete and exists
 * checks take no lock.
 */
package welderex.hub

import androidx.annotation.WorkerThread
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.lexicon.dao.DaoAppLocalHdb
import com.welderex.log.api.WelderexLogApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no instance state; every operation lives in the companion LexiconOps and is called through
 * the class name.
 */
class LexiconManager {

    companion object LexiconOps {
        /**
         * Used only as the tag when logging caught exceptions.
         */
        private val logTag by lazy {
            LexiconManager::class.java.simpleName
        }

        ///在IO线程并发解压assets内的词典,全部完成后返回
        @WorkerThread
        suspend fun blockDecompressAssets(assetsDir: String?, progressCallback:((Int,Int)-> Unit)?) {
            // A null folder logs and returns at once, and progressCallback is never called.
            if(null==assetsDir){
                WelderexLogApi.eLog("blockDecompressAssetsLexicons() failed assetsDir=null!")
                return
            }
            try {
                withContext(Dispatchers.IO){
                    // A trailing separator is removed, so "lex/" and "lex" list the same assets
                    // folder.
                    val assetFiles = AppBaseApplication.application.assets.list(if(assetsDir.endsWith(File.separator)) assetsDir.substring(0, assetsDir.length-1) else assetsDir)
                    WelderexLogApi.nLog("blockDecompressAssetsLexicons() assetsDir=$assetsDir assetFiles count=${assetFiles?.size?: 0}")
                    // assets.list may return null, in which case no job is started and no progress
                    // is reported.
                    assetFiles?.let {
                        val jobs = mutableListOf<Job>()
                        assetFiles.forEachIndexed { index, srcName->
                            jobs.add(this.launch {
                                // For example, "en.adgz" gives cikuName "en" with isAdgz true, and
                                // "en.dgz" gives "en" with isAdgz false.
                                val cikuName = srcName.replace(".adgz","").replace(".dgz","")
                                // decompressLexicon is @Synchronized on the companion object, so
                                // these jobs all take the same lock and decompress one at a time,
                                // each waiting on an IO thread. Progress reports the list index,
                                // not a completion count, and is invoked on an IO thread in
                                // finishing order.
                                decompressLexicon(true, assetsDir, cikuName, srcName.endsWith(".adgz"))
                                progressCallback?.invoke(index, assetFiles.size)
                            })
                        }
                        // Waits for every launched job, so the caller resumes only after the whole
                        // folder is processed.
                        jobs.joinAll()
                    }
                }
            } catch (ex:Exception) {
                // If any launched job throws, the withContext scope cancels the other jobs and
                // rethrows here, so some files may be left unpacked while only the exception is
                // logged.
                WelderexLogApi.exception(logTag, ex)
            }
        }

        ///从assets拷贝安装包至data目录hdb
        @Synchronized
        fun decompressAssetsHdbs(assetsDir: String, progressCallback:((Int,Int)-> Unit)?){
            // Copies each asset unchanged into data/ and does not unpack it; a file already in
            // data/ is skipped, so a newer asset never replaces an existing copy.
            try {
                val assetFiles = AppBaseApplication.application.assets.list(if(assetsDir.endsWith(File.separator)) assetsDir.substring(0, assetsDir.length-1) else assetsDir)
                WelderexLogApi.nLog("decompressAssetsHdbs() assetsDir=$assetsDir assetFiles count=${assetFiles?.size?: 0}")
                assetFiles?.let {
                    // Paths are built by plain concatenation, so destDir must end with a separator
                    // to give data/<name>.
                    val destDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")

                    assetFiles.forEachIndexed { index, srcName->
                        val srcPath = (if(assetsDir.endsWith(File.separator)) assetsDir else assetsDir + File.separator) +srcName
                        val destPath = destDir + srcName
                        if (!WelderexAppFileApi.isFileExist(destPath)){
                            // The copy result is only logged; a failed copy still reports
                            // progress, and the next call tries again because the file is still
                            // missing.
                            val copyResult = WelderexAppFileApi.copyAssetsFile(srcPath, destPath)
                            WelderexLogApi.nLog("decompressAssetsHdbs() assetsDir=$assetsDir srcName=$srcName copyAssetsFile to ${destDir+srcName} result=$copyResult")
                        }else{
                            WelderexLogApi.nLog("decompressAssetsHdbs() $srcPath decompress to $destPath file has exist")
                        }
                        // index is zero-based, so for three files the calls report (0,3), (1,3)
                        // and (2,3).
                        progressCallback?.invoke(index, assetFiles.size)
                    }
                }
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
        }

        ///从assets拷贝安装包至data目录adgz
        @Synchronized
        fun decompressAssetsLexicons(assetsDir: String?, progressCallback:((Int,Int)-> Unit)?){
            if(null==assetsDir){
                WelderexLogApi.eLog("decompressAssetsLexicons() failed assetsDir=null!")
                return
            }
            try {
                // Sequential form of blockDecompressAssets, running on the caller's thread and
                // holding the companion lock for the whole loop.
                val assetFiles = AppBaseApplication.application.assets.list(if(assetsDir.endsWith(File.separator)) assetsDir.substring(0, assetsDir.length-1) else assetsDir)
                WelderexLogApi.nLog("decompressAssetsLexicons() assetsDir=$assetsDir assetFiles count=${assetFiles?.size?: 0}")
                assetFiles?.let {
                    assetFiles.forEachIndexed { index, srcName->
                        val cikuName = srcName.replace(".adgz","").replace(".dgz","")
                        // The nested @Synchronized call takes the same monitor this method already
                        // holds, which the JVM allows because monitors are reentrant.
                        decompressLexicon(true, assetsDir, cikuName, srcName.endsWith(".adgz"))
                        progressCallback?.invoke(index, assetFiles.size)
                    }
                }
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
        }

        ///解压词典(isBuildIn==true则先拷贝assets内安装包再解压)
        @Synchronized
        fun decompressLexicon(isBuildIn: Boolean, assetsDir: String?, cikuName: String?, isAdgz:Boolean=true, isOverwrite: Boolean = false): Boolean{
            // An empty or null name returns false before anything is released or written.
            if(cikuName.isNullOrEmpty()){
                WelderexLogApi.eLog("decompressAssetsLexicons() failed cikuName=null!")
                return false
            }
            //先释放词典
            AppHub.hub.releaseADict(cikuName)
            //开始解压
            val startTimeDecom = System.currentTimeMillis()
            // Starts as true so that the branch where data/<name> already exists returns true
            // without unpacking. The dictionary has already been released by this point, even when
            // the method goes on to return early.
            var releaseDecompressResult = true

            val destDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
            if (destDir.isNullOrEmpty()){
                WelderexLogApi.eLog("decompressLexicon() failed destDir=$destDir!")
                return false
            }
            // A missing data folder is created; the mkdirs result is only logged and does not stop
            // the method.
            if (!WelderexAppFileApi.isFileExist(destDir)){
                WelderexLogApi.wLog("decompressLexicon() destDir $destDir is not exist and mkdirs result=${File(destDir).mkdirs()}")
            }
            val destPath = destDir + cikuName
            // Unpacks only when data/<name> is absent or isOverwrite is set; otherwise the
            // existing file is kept as it is.
            if (!WelderexAppFileApi.isFileExist(destPath) || isOverwrite){
                // Holds only the file name here, such as "en.adgz"; both branches below prefix it
                // with the download/ folder.
                var adgzPath = cikuName + if (isAdgz) ".adgz" else ".dgz"
                if(isBuildIn){
                    val dlPath = FileUtils2.getFileDirPath(AppBaseApplication.application, "download/")
                    adgzPath = dlPath + adgzPath
                    // An archive already in download/ is reused, and the asset is not copied
                    // again.
                    if(!WelderexAppFileApi.isFileExist(adgzPath)){//先拷贝dgz文件(到内部存储)
                        // For example, assetsDir "lex" and cikuName "en" copy "lex/en.adgz" to
                        // download/en.adgz.
                        val copyAssets = WelderexAppFileApi.copyAssetsFile((if(assetsDir?.endsWith(File.separator) == true) assetsDir else assetsDir + File.separator) +cikuName + if (isAdgz) ".adgz" else ".dgz", adgzPath)
                        WelderexLogApi.nLog("decompressLexicon() assetsDir=$assetsDir cikuName=$cikuName copyAssetsFile to $adgzPath result=$copyAssets")
                        // A failed asset copy returns false and leaves data/ untouched.
                        if (!copyAssets) {
                            return false
                        }
                    }
                } else {
                    // Downloaded dictionaries are looked for first in the internal download/
                    // folder.
                    val dlPath = FileUtils2.getFileDirPath(AppBaseApplication.application, "download/")
                    adgzPath = dlPath + adgzPath
                    // The external download folder is tried only when the internal archive is
                    // missing and that folder path is non-empty. The new path is not checked here.
                    if(!WelderexAppFileApi.isFileExist(adgzPath)){//尝试从外部存储获取dgz文件
                        if(!WelderexAppFileApi.getExternalDownloadDir().isNullOrEmpty()){
                            adgzPath = WelderexAppFileApi.getExternalDownloadDir() + File.separator + cikuName + if (isAdgz) ".adgz" else ".dgz"
                        }
                    }
                }
                // This single check covers the built-in, internal and external candidate paths.
                if(!WelderexAppFileApi.isFileExist(adgzPath)){//abgz文件不存在,无法解压
                    WelderexLogApi.eLog("decompressLexicon() failed $adgzPath is not exist!")
                    return false
                }
                // The source archive and the destination are both given to LexiconDict, along with
                // token atypeId and a fresh lexicon id; the convertDict result decides what the
                // method returns.
                val dict = LexiconDict(adgzPath, destPath, WelderexAppEnvApi.atypeId, AppHub.hub.nextLexiconId())
                releaseDecompressResult = dict.convertDict()
                WelderexLogApi.nLog("decompressLexicon() $adgzPath decompress to $destPath result=$releaseDecompressResult")
                if (!releaseDecompressResult) {
                    return false
                }
            }else{
                WelderexLogApi.nLog("decompressLexicon() decompress to $destPath file has exist")
            }
            WelderexLogApi.nLog(" decompressLexicon() time: ${System.currentTimeMillis() - startTimeDecom}")

            // Reaching this line means either a successful conversion or an existing data file;
            // both give true.
            return releaseDecompressResult
        }
        ///删除指定词典,并销毁引用
        fun deleteInstalledLexicon(cikuName: String?): Boolean{
            var fileDeleted = false
            if(cikuName.isNullOrEmpty()){
                WelderexLogApi.eLog("deleteInstalledLexicon() failed cikuName=null!")
                return false
            }
            WelderexLogApi.nLog("deleteInstalledLexicon() release cikuName=$cikuName and delete")
            //先释放
            AppHub.hub.releaseADict(cikuName)
            //再删除
            val dataDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
            // Only data/<name> is targeted. The method takes no lock, so it can run during an
            // install or load of the same name.
            val path = dataDir + cikuName
            try {
                // The archive in download/ is left in place, so decompressLexicon can rebuild the
                // dictionary without downloading it again. Returns false when the file was already
                // absent.
                fileDeleted = File(path).delete()
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return fileDeleted
        }
        ///删除hdb
        fun deleteInstalledHdb(hdbFileName: String?): Boolean{
            // Unlike deleteInstalledLexicon, nothing is released from AppHub before the file is
            // removed.
            var hdbDeleted = false
            if(hdbFileName.isNullOrEmpty()){
                WelderexLogApi.eLog("deleteInstalledLexicon() failed hdbFileName=null!")
                return false
            }
            WelderexLogApi.nLog("deleteInstalledHdb() release hdbFileName=$hdbFileName and delete")
            //删除
            val dataDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
            val path = dataDir + hdbFileName
            try {
                // File.delete reports false when the file is absent or cannot be removed.
                hdbDeleted = File(path).delete()
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return hdbDeleted
        }

        @Synchronized
        fun loadLexiconByName(cikuName: String?): LexiconDict?{
            // Opens an already unpacked dictionary from data/<name>; the caller receives the
            // LexiconDict only when initDict succeeds.
            if(cikuName.isNullOrEmpty()){
                WelderexLogApi.eLog("loadLexiconForAdgz() failed cikuName=null!")
                return null
            }
            try {
                val dataDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
                val destPath = dataDir + cikuName
                val destFile = File(destPath)
                //destFile exist
                if (destFile.exists()) {
                    //install
                    val dict = LexiconDict(null, destPath, token = WelderexAppEnvApi.atypeId, AppHub.hub.nextLexiconId())
                    // The dict was built with a null source archive and token atypeId, so only the
                    // file at destPath is opened and nothing is unpacked.
                    val result = dict.initDict()
                    WelderexLogApi.nLog("loadLexiconForAdgz() $destPath initDict()=$result")
                    if(result){
                        return dict
                    }else{
                        WelderexLogApi.nLog("loadLexiconForAdgz() $destPath initDict() failed destFile is exist!")
                    }
                } else {
                    WelderexLogApi.nLog("loadLexiconForAdgz() $destPath initDict() failed destFile not exist!")
                }
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return null
        }

        @Synchronized
        fun loadLexiconFromPath(cikuPath: String?): LexiconDict?{
            // Like loadLexiconByName, but it accepts any path instead of a name under data/.
            if(cikuPath.isNullOrEmpty()){
                WelderexLogApi.eLog("loadLexiconForAdgz() failed cikuPath=null!")
                return null
            }
            try {
                val destFile = File(cikuPath)
                //destFile exist
                if (destFile.exists()) {
                    //install
                    val dict = LexiconDict(null, cikuPath, token = 0, AppHub.hub.nextLexiconId())
                    // Unlike loadLexiconByName, the dictionary is opened with token 0 rather than
                    // atypeId.
                    val result = dict.initDict()
                    WelderexLogApi.nLog("loadLexiconForAdgz() $cikuPath initDict()=$result")
                    if(result){
                        return dict
                    }else{
                        WelderexLogApi.nLog("loadLexiconForAdgz() $cikuPath initDict() failed destFile is exist!")
                    }
                } else {
                    WelderexLogApi.nLog("loadLexiconForAdgz() $cikuPath initDict() failed destFile not exist!")
                }
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return null
        }
        @Synchronized
        fun loadLexiconHdb(hdbFileName: String?, hdbPatchFileName: String? = null): DaoAppLocalHdb?{
            // Returns a DaoAppLocalHdb only when data/<name> exists and loadHdb succeeds;
            // otherwise the result is null.
            if(hdbFileName.isNullOrEmpty()){
                WelderexLogApi.eLog("loadLexiconHdb() failed hdbFileName=null!")
                return null
            }
            try {
                val dataDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
                val destPath = dataDir + hdbFileName
                val destFile = File(destPath)
                //destFile exist
                if (destFile.exists()) {
                    // The existence check uses the full data/ path, but DaoAppLocalHdb is given
                    // the bare file name together with the optional patch name.
                    val hdb = DaoAppLocalHdb(AppHub.hub.nextHdbId(), hdbFileName, hdbPatchFileName = hdbPatchFileName)
                    val result = hdb.loadHdb()
                    WelderexLogApi.nLog("loadLexiconHdb() $destPath loadHdb()=$result")
                    if(result){
                        return hdb
                    }else{
                        WelderexLogApi.nLog("loadLexiconHdb() $destPath loadHdb() failed!")
                    }
                } else {
                    WelderexLogApi.nLog("loadLexiconHdb() failed $destPath not exist!")
                }
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return null
        }

        fun downloadAndInstallCiku(url: String?){
            // A null or empty url returns without starting anything.
            if(url.isNullOrEmpty()){
                return
            }
            val fileName = WelderexAppFileApi.getFileName(url)!!
            // Only ".adgz" is stripped, so a ".dgz" name stays unchanged; cikuName is used only in
            // the log line below.
            val cikuName = fileName.replace(".adgz","")
            WelderexLogApi.nLog("downloadAndInstallCiku() downloadUrl=$url cikuName=$cikuName")
            // Only starts the download under fileName; nothing is unpacked or loaded here.
            WelderexAppRequestApi.startDownload(url, fileName)
        }

        fun isLexiconDownloaded(cikuName: String?, isAdgz:Boolean=true): Boolean{
            var isHasExist = false
            if(cikuName.isNullOrEmpty()){
                WelderexLogApi.eLog("isLexiconHasDownload() failed cikuName=null!")
                return isHasExist
            }
            val dlPath = FileUtils2.getFileDirPath(AppBaseApplication.application, "download/")
            // This is the same location decompressLexicon looks in first, e.g.
            // "<download>/en.adgz" for cikuName "en".
            val adgzPath = dlPath + cikuName + if(isAdgz) ".adgz" else ".dgz"
            try {
                val adgzFile = File(adgzPath)
                // Only the internal download/ folder is checked. An archive that exists only in
                // the external download folder reports false, even though decompressLexicon(false,
                // ...) would fall back to it.
                isHasExist = adgzFile.exists()
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return isHasExist
        }

        fun isLexiconInstalled(cikuName: String?): Boolean{
            var isHasExist = false
            if(cikuName.isNullOrEmpty()){
                WelderexLogApi.eLog("isLexiconHasInstall() failed cikuName=null!")
                return isHasExist
            }
            val dataDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
            val destPath = dataDir + cikuName
            try {
                val destFile = File(destPath)
                // Checks only that data/<name> exists, not that it opens; loadLexiconByName can
                // still return null for it.
                isHasExist = destFile.exists()
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return isHasExist
        }

        fun isHdbInstalled(hdbFileName: String?): Boolean{
            var isHasExist = false
            if(hdbFileName.isNullOrEmpty()){
                WelderexLogApi.eLog("isHdbHasInstall() failed hdbFileName=null!")
                return isHasExist
            }
            val dataDir = FileUtils2.getFileDirPath(AppBaseApplication.application, "data/")
            val destPath = dataDir + hdbFileName
            try {
                val destFile = File(destPath)
                // Checks only that data/<name> exists; loadLexiconHdb can still fail to load it.
                isHasExist = destFile.exists()
            }catch (ex:Exception){
                WelderexLogApi.exception(logTag, ex)
            }
            return isHasExist
        }

        fun getLuaDict(): LexiconDict?{
            // The key is built from atypeName and atypeId, such as "x_3.lua" for name "x" and id
            // 3.
            val luaDictKey = WelderexAppEnvApi.atypeName +"_"+ WelderexAppEnvApi.atypeId +".lua"
            return WelderexAppLexiconApi.getADict(luaDictKey)
        }

        fun getChunkDict(): LexiconDict?{
            // Same pattern as getLuaDict with a ".chunk" suffix, such as "x_3.chunk".
            val chunkDictKey = WelderexAppEnvApi.atypeName +"_"+ WelderexAppEnvApi.atypeId +".chunk"
            return WelderexAppLexiconApi.getADict(chunkDictKey)
        }

        fun getUiResourcesDict(): LexiconDict?{
            // isShangdi selects one of two fixed keys instead of a key built from atypeName.
            val resourceDictKey = if (WelderexAppEnvApi.isShangdi) "base_swg.ui_resources" else "base.ui_resources"
            return WelderexAppLexiconApi.getADict(resourceDictKey)
        }
    }
}
