/*
 * Static file helpers for app-private storage, assets, external storage and content URIs, all
 * reached through the companion object. Most app paths start from getFilesDirPath, which returns
 * the files directory with a trailing separator. This lets getFileDirPath and the audio path
 * builders append folder names such as "audio/", which createDataDirectories creates. Methods
 * check for null or empty input first, catch exceptions, log them through WelderexLogApi, and
 * report failure as false, zero or null rather than throwing. findBuiltInDataPath looks for a data
 * file in the app's data/ folder, then in the external patch folder that getUpdatePatchDataDir
 * creates, then in a fixed per-channel path. The only shared state is the lazily built log tag.
 */
package welderex.hub

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.format.Formatter
import android.util.Base64
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

class FileUtils2 {

    companion object {

        /**
         * Log tag used by every catch block here; it is the class's simple name, computed once on
         * first use.
         */
        private val tag by lazy {
            FileUtils2::class.java.simpleName
        }

        /**
         * Creates the files directory if needed and then its fixed set of subfolders. The result
         * reflects only whether the files directory itself exists or could be made. A failed
         * subfolder mkdir is ignored, and an empty or null files path gives false without touching
         * the disk.
         */
        fun createDataDirectories(context: Context?): Boolean {
            var result = true
            val filesPath = getFilesDirPath(context)
            if(filesPath.isNullOrEmpty().not()){
                val filesDir = File(filesPath!!)
                if (!filesDir.isDirectory) {
                    // mkdir, not mkdirs, so this succeeds only when the parent of the files
                    // directory already exists.
                    result = filesDir.mkdir()
                }
                if(result){
                    // Each entry ends with "/", matching the folder names that getFileDirPath
                    // callers append, such as "audio/" and "module/".
                    for (fileDir in arrayOf("audio/", "image/", "download/", "database/", "tessdata/", "tfont/", "module/", "data/", "share/", "cache/", "hdb/")) {
                        val verificationFileDir = File(filesDir, fileDir)
                        if (!verificationFileDir.exists()) {
                            verificationFileDir.mkdir()
                        }
                    }
                }
            }else{
                result = false
            }
            return result
        }

        /**
         * 获取指定路径文件(或者目录)的大小
         * @param filePath  文件路径
         * @return
         *  路径为空返回: 0
         *  返回值单位: byte
         */
        fun getFileSize(filePath: String?): Long {
            if(filePath.isNullOrEmpty()){
                return 0
            }
            var size: Long = 0
            try {
                val file = File(filePath)
                if (file.isFile) {
                    size = file.length()
                } else if (file.isDirectory) {
                    // Children are counted recursively, so a subdirectory adds the size of its
                    // contents.
                    file.listFiles()?.let {
                        for (f in it) {
                            // Example: a directory holding a 100-byte file and a subfolder with a
                            // 50-byte file sums to 150.
                            size += getFileSize(f.absolutePath)
                        }
                    }
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            }
            return size
        }

        /**
         * 获取电子设备可用空间
         * @return bytes
         */
        fun getExternalAvailableBytes(): Long {
            getExternalStoragePath()?.let {
                val statFs = StatFs(it)
                val blockSize = statFs.blockSizeLong
                val availableBlocks = statFs.availableBlocksLong
                // Bytes are available blocks times block size; for example, 1000 blocks of 4096
                // bytes give 4,096,000.
                return availableBlocks * blockSize
            }
            return 0
        }

        /**
         * 获取电子设备总存储空间
         * @return bytes
         */
        fun getDataTotalBytes(): Long {
            val path = Environment.getDataDirectory()
            val statFs = StatFs(path.path)
            val blockSize = statFs.blockSizeLong
            val totalBlocks = statFs.blockCountLong
            return totalBlocks * blockSize
        }

        /**
         * 获取可用空间
         * @return
         *  返回值: 可用空间
         *  返回类型: long
         */
        fun getDataAvailableBytes(): Long {
            val path = Environment.getDataDirectory()
            val statFs = StatFs(path.path)
            val blockSize = statFs.blockSizeLong
            val availableBlocks = statFs.availableBlocksLong
            return availableBlocks * blockSize
        }

        /**
         * 根据原始文件路径复制生成另一个文件
         * @param fromPath  原始文件路径
         * @param toPath  另存为文件路径
         */
        fun copyFile(fromPath: String?, toPath: String?): Boolean {
            if(fromPath.isNullOrEmpty()){
                return false
            }
            if(toPath.isNullOrEmpty()){
                return false
            }
            var fileOutputStream: FileOutputStream? = null
            var fileInputStream: FileInputStream? = null
            try {
                // The source is checked before the target is created and opened, so a missing
                // source leaves the target untouched.
                val oldFile = File(fromPath)
                if (!oldFile.exists()) {
                    return false
                }
                val newFile = File(toPath)
                if (!newFile.exists()) {
                    newFile.createNewFile()
                }
                // Opening a FileOutputStream without append truncates an existing target, so a
                // longer old file is fully replaced.
                fileOutputStream = FileOutputStream(newFile)
                fileInputStream = FileInputStream(oldFile)
                val temp = ByteArray(1024 * 8)
                var count = 0
                // read returns -1 at end of stream, which ends the loop. A zero-length read would
                // also stop it, but the array here is never empty.
                while (fileInputStream.read(temp).also { count = it } > 0) {
                    fileOutputStream.write(temp, 0, count)
                }
                fileOutputStream.flush()
                return true
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            } finally {
                try {
                    fileInputStream?.close()
                } catch (exception: Exception) {
                    WelderexLogApi.exception(tag, exception)
                }
                try {
                    fileOutputStream?.close()
                } catch (exception: Exception) {
                    WelderexLogApi.exception(tag, exception)
                }
            }
            return false
        }

        /**
         * 删除指定目录的所有文件, 不删除目录
         * @param fileDir str
         */
        fun clearDirectory(fileDir: String?): Boolean {
            if (fileDir.isNullOrEmpty()) {
                return false
            }
            try {
                val file = File(fileDir)
                if (file.isFile) {
                    return file.delete()
                } else if (file.isDirectory) {
                    file.listFiles()?.forEach{
                        it?.delete()
                    }
                    return true
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            }
            return false
        }

        /**
         * Renames the module file with a timestamp suffix, then clears it.
         * @param fileName String
         */
        fun removeModuleFile(fileName: String?){
            if(fileName == null){
                return
            }
            try {
                val sourcePath = getFileDirPath(AppBaseApplication.application, "module/")+ fileName
                val moduleFile = File(sourcePath)
                if(moduleFile.exists()){
                    val targetPath = "${sourcePath}${System.currentTimeMillis()}"
                    val targetFile = File(targetPath)
                    if(moduleFile.renameTo(targetFile)){
                        clearDirectory(targetFile.absolutePath)
                    }
                }
            }catch (exception: Exception){
                WelderexLogApi.exception(tag, exception)
            }
        }

        /**
         * 删除指定目录下(包括子目录中)的所有文件, 不删除目录
         * @param fileDir str
         * @return Boolean
         */
        fun deleteRecursively(fileDir: String?): Boolean {
            if (fileDir.isNullOrEmpty()) {
                return false
            }
            try {
                val file = File(fileDir)
                if (!file.exists()) {
                    return true
                }
                if (file.isFile) {
                    return file.delete()
                } else if (file.isDirectory) {
                    file.listFiles()?.forEach {
                        deleteRecursively(it.absolutePath)
                    }
                    return true
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            }
            return false
        }

        /**
         * 删除指定目录及目录下指定后缀文件
         * @param fileDir str
         * @return Boolean
         */
        fun deleteFilesWithSuffix(fileDir: String?, specifiedFileSuffix: String): Boolean {
            if (fileDir.isNullOrEmpty()) {
                return false
            }
            try {
                val file = File(fileDir)
                if (!file.exists()) {
                    return true
                }
                if (file.isFile) {
                    if(file.name.endsWith(specifiedFileSuffix)){
                        return file.delete()
                    }
                } else if (file.isDirectory) {
                    file.listFiles()?.forEach {
                        deleteFilesWithSuffix(it.absolutePath, specifiedFileSuffix)
                    }
                    return true
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            }
            return false
        }

        /**
         * 复制assets目录下的文件到别处
         * @param context Context
         * @param assetsPath str
         * @param outputFilePath str
         */
        fun copyAssetToFile(context: Context?, assetsPath: String?, outputFilePath: String?): Boolean {
            if(assetsPath.isNullOrEmpty()){
                return false
            }
            if(context == null){
                return false
            }
            if(outputFilePath.isNullOrEmpty()){
                return false
            }
            try {
                // Both streams are closed by use, on the error path too.
                context.assets.open(assetsPath).use { inputStream ->
                    val outputFile = File(outputFilePath)
                    if(outputFile.exists()){
                        // Any existing output is removed and created again empty; createNewFile
                        // needs the parent directory to exist, otherwise it throws and the method
                        // returns false.
                        outputFile.delete()
                    }
                    outputFile.createNewFile()
                    FileOutputStream(outputFilePath).use { fileOutputStream ->
                        val temp = ByteArray(1024 * 8)
                        var count = 0
                        while (inputStream.read(temp).also { count = it } > 0) {
                            fileOutputStream.write(temp, 0, count)
                        }
                        fileOutputStream.flush()
                    }
                }
                return true
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            }
            return false
        }

        /**
         * 获取文件或者文件夹名称， eg: /a/b/c -> c
         * @param filePath str
         * @return
         */
        fun getFileNameFromPath(filePath: String?): String? {
            var result: String? = null
            if(filePath.isNullOrEmpty().not()){
                result = filePath!!.substring(filePath.lastIndexOf("/") + 1)
            }
            return result
        }

        /**
         * 把数据写入到指定的目录中
         * @param filePath str
         * @param data bytes
         */
        fun writeBytesToFile(filePath: String?, data: ByteArray?):String? {
            if(filePath.isNullOrEmpty()){
                return null
            }
            if(data == null || data.isEmpty()){
                return null
            }
            var fileOutputStream: FileOutputStream? = null
            try {
                val file = File(filePath)
                if(file.exists()){
                    file.delete()
                }
                file.createNewFile()
                fileOutputStream = FileOutputStream(file)
                fileOutputStream.write(data)
                fileOutputStream.flush()
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
                return null
            }finally {
                try {
                    fileOutputStream?.close()
                } catch (exception: IOException) {
                    WelderexLogApi.exception(tag, exception)
                }
            }
            // The path is returned only once the bytes are written; a failed write gives null.
            return filePath
        }

        /**
         * Queries the content provider and returns the DATA column of the first row, or null. The
         * result is also null when the URI is null, the cursor is null or empty, or the column is
         * absent: getColumnIndexOrThrow throws, and the catch logs it.
         */
        private fun queryMediaDataPath(mediaUri: Uri?, selection: String?, selectionArgs: Array<String>?):String?{
            var result: String? = null
            try {
                mediaUri?.also {
                    val application = AppBaseApplication.application
                    application.contentResolver.query(
                        it,
                        null, selection, selectionArgs, null
                    )?.use {
                        cursor ->
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                            result = cursor.getString(columnIndex)
                        }
                        cursor.close()
                    }
                }
            }catch (exception: Exception){
                WelderexLogApi.exception(tag, exception)
            }
            return result
        }

        /**
         * The three authority checks below match the document providers for external storage,
         * downloads and media, and decide which branch getPathFromUri takes.
         */
        private fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        private fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        private fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        /**
         * Turns a file or content URI into a filesystem path. Document URIs are resolved per
         * provider; any other content URI is queried directly for its DATA column. A file URI
         * yields its path, and any other scheme yields null. Failures, including a document id
         * with no ":" part, are caught by the outer catch and return null.
         */
        fun getPathFromUri(uri: Uri?):String?{
            var result: String? = null
            try {
                if (uri != null) {
                    val scheme = uri.scheme
                    if(ContentResolver.SCHEME_CONTENT == scheme){
                        if (DocumentsContract.isDocumentUri(AppBaseApplication.application, uri)) {
                            // ExternalStorageProvider
                            if (isExternalStorageDocument(uri)) {
                                val docId = DocumentsContract.getDocumentId(uri)
                                // The document id has the form type:rest; for example,
                                // "primary:Download/a.txt" gives type "primary" and the relative
                                // path "Download/a.txt".
                                val split = docId.split(":".toRegex()).toTypedArray()
                                val type = split[0]
                                if ("primary".equals(type, ignoreCase = true)) {
                                    // Only the primary volume is mapped; any other volume type
                                    // leaves result null.
                                    return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                                }
                            } else if (isDownloadsDocument(uri)) {
                                val id = DocumentsContract.getDocumentId(uri)
                                val contentUri = ContentUris.withAppendedId(Uri.parse(
                                    "content://downloads/public_downloads"
                                ), java.lang.Long.valueOf(id))
                                result = queryMediaDataPath(contentUri, null, null)
                            } else if (isMediaDocument(uri)) {
                                val docId = DocumentsContract.getDocumentId(uri)
                                val split = docId.split(":".toRegex()).toTypedArray()
                                val type = split[0]
                                var contentUri: Uri? = null
                                // Types other than image, video or audio leave contentUri null, so
                                // queryMediaDataPath returns null.
                                when (type) {
                                    "image" -> {
                                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                    }
                                    "video" -> {
                                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                    }
                                    "audio" -> {
                                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                    }
                                }
                                // _ID is the shared "_id" column, so the same selection works for
                                // all three media tables; for example, "image:42" queries the
                                // images table for _id 42.
                                val selection = "${MediaStore.Images.Media._ID}=?"
                                val selectionArgs = arrayOf(split[1])
                                result = queryMediaDataPath(contentUri, selection, selectionArgs)
                            }
                        }else{
                            result = queryMediaDataPath(uri, null, null)
                        }
                    }else if(ContentResolver.SCHEME_FILE == scheme){
                        result = uri.path
                    }
                }
            }catch (exception: Exception){
                WelderexLogApi.exception(tag, exception)
            }
            return result
        }

        /**
         * Hashes the whole file in 1024-byte reads and returns the digest as text via
         * TextUtils2.toHexString. The result is null for an empty path, a path that is not a
         * regular file, or any read error.
         */
        fun getFileMd5(filePath: String?):String?{
            if(filePath.isNullOrEmpty()){
                return null
            }
            val file = File(filePath)
            if(file.isFile.not()){
                return null
            }
            val digest = "MD5"
            val buffer = ByteArray(1024)
            var length: Int
            var fileInputStream:FileInputStream? = null
            return try {
                val md5: MessageDigest = MessageDigest.getInstance(digest).apply {
                    fileInputStream = file.inputStream()
                    while (fileInputStream!!.read(buffer, 0, 1024).also { n ->
                            length = n
                        } != -1) {
                        update(buffer, 0, length)
                    }
                    fileInputStream!!.close()
                }
                TextUtils2.toHexString(md5.digest())
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
                null
            }
        }

        /**
         * Appends fileDir to the files directory path, which already ends in a separator. For
         * files dir "/x/files/" and "audio/", the result is "/x/files/audio/". A null fileDir adds
         * nothing, and a null context or empty files path gives null.
         */
        fun getFileDirPath(context: Context?, fileDir: String?): String? {
            context?.also {
                val filesPath = getFilesDirPath(it)
                if(filesPath.isNullOrEmpty().not()){
                    return "${filesPath}${fileDir.orEmpty()}"
                }
            }
            return null
        }

        /**
         * File.length returns 0 for a missing file, so a missing path is formatted as a zero size
         * rather than null; only a null or empty path gives null.
         */
        fun formatFileSize(context: Context, filePath: String?):String? {
            try {
                filePath?.also {
                    if(it.isEmpty().not()){
                        return Formatter.formatFileSize(context, File(it).length())
                    }
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
            }
            return null
        }

        /**
         * Audio cache path: the audio folder plus the name that getHashedFileName derives from
         * url.
         */
        fun getAudioPath(url: String): String {
            val result = getFileDirPath(AppBaseApplication.application, "audio/")
            return "${result}${url.getHashedFileName()}"
        }

        /**
         * With no uwid the name is "dict.mp3"; with uwid "42" it becomes "42_dict.mp3", in the
         * same audio folder.
         */
        fun getDictMp3Path(uwid: String?) = if (uwid.isNullOrEmpty()) {
            val result = getFileDirPath(AppBaseApplication.application, "audio/")
            "${result}dict.mp3"
        } else {
            val result = getFileDirPath(AppBaseApplication.application, "audio/")
            "${result}${uwid}_dict.mp3"
        }

        /**
         * Same naming as getDictMp3Path with a .wav extension, so the two files for one uwid share
         * a stem.
         */
        fun getDictWavPath(uwid: String?) = if (uwid.isNullOrEmpty()) {
            val result = getFileDirPath(AppBaseApplication.application, "audio/")
            "${result}dict.wav"
        } else {
            val result = getFileDirPath(AppBaseApplication.application, "audio/")
            "${result}${uwid}_dict.wav"
        }

        /**
         * App-specific external Downloads folder with a trailing separator, or null when external
         * storage is unavailable; getExternalDownloadDir returns the same folder without the
         * separator.
         */
        fun getDownloadDirPath(): String?{
            AppBaseApplication.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.also {
                return "${it.path}${File.separator}"
            }
            return null
        }

        /**
         * The trailing separator is added only when missing, so callers can concatenate names
         * directly. A null context or a null or empty files path gives null. An exception is
         * logged and gives an empty string, which callers treat like null through isNullOrEmpty.
         */
        private fun getFilesDirPath(context: Context?):String?{
            var result: String? = null
            if (context == null) {
                return null
            }
            try {
                val filesDir = context.filesDir ?: return null
                val absolutePath = filesDir.absolutePath
                if (absolutePath.isNullOrEmpty()) {
                    return null
                }
                result = if(absolutePath.endsWith(File.separator)){
                    absolutePath
                }else{
                    "$absolutePath${File.separator}"
                }
            }catch (exception: Exception){
                WelderexLogApi.exception(tag, exception)
            }
            return result.orEmpty()
        }

        /**
         * Reads the whole file with readFileBytes, so null covers an empty path and read errors.
         * Base64.DEFAULT inserts line breaks in long output.
         */
        fun encodeFileBase64(filePath: String?):String? {
            if(filePath.isNullOrEmpty()){
                return null
            }
            val bytes = readFileBytes(filePath) ?: return null
            val encodedBytes = Base64.encode(bytes, Base64.DEFAULT)
            return String(encodedBytes, Charsets.UTF_8)
        }

        /**
         * Returns the external storage root with a trailing separator only when it is mounted and
         * both readable and writable. An unreadable or unwritable root is logged and gives null.
         * An unmounted state gives null without a log.
         */
        fun getExternalStoragePath(): String? {
            when {
                Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() -> {
                    val directory = Environment.getExternalStorageDirectory()
                    return if (directory.canWrite() && directory.canRead()) {
                        "${directory.path}${File.separator}"
                    } else {
                        WelderexLogApi.eLog("getExternalStoragePath() directory=${directory.absolutePath} canWrite=${directory.canWrite()} canRead=${directory.canRead()}")
                        null
                    }
                }
            }
            return null
        }

        @Deprecated(
            message = "this method only return buildin data path",
            replaceWith = ReplaceWith("getEducationalDevicesPreBuildInDataPath(cikuName)")
        )
        /**
         * Resolves only the fixed built-in location for the current channel, with the same mapping
         * as the third stage of findBuiltInDataPath, and returns it only if the file exists.
         */
        fun findBuiltInDataPathLegacy(cikuName: String):String?{
            val channel = WelderexAppEnvApi.channel
            val buildInDataPath = when(channel){
                "cdsp" ->{
                    val cdspAppArray = WelderexAppEnvApi.cdspSystemPartDataAppArray
                    // A null array or an atypeName absent from it selects the /product location.
                    if(cdspAppArray != null && WelderexAppEnvApi.atypeName in cdspAppArray){
                        "/system_ext/etc/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                    }else{
                        "/product/etc/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                    }
                }
                "jxw", "jxwalx" ->{
                    "/system/etc/ansystem/词典/${cikuName}"
                }
                "ipendjinshang", "ipendbeibo", "ipendhaier" ->{
                    "/system/etc/dosmono/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                }
                "ipendushulang" ->{
                    // This channel chooses between two fixed locations depending on whether the
                    // name contains that substring.
                    if(cikuName.contains("6278")){
                        "/storage/emulated/0/readboy/rbpdictionary/${cikuName}"
                    }else{
                        "/system/readboy/${cikuName}"
                    }
                }
                "jxwalx2" ->{
                    "/storage/emulated/0/学习系统/朗文词典/${cikuName}"
                }
                else ->{
                    "/system/etc/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                }
            }
            if(WelderexAppFileApi.isFileExist(buildInDataPath)){
                return buildInDataPath
            }else{
                WelderexLogApi.eLog("getEducationalDevicesPreBuildInDataPathForDgz() buildInDataPath=${buildInDataPath} not exist!")
            }
            return null
        }

        /**
         * 依次从便携版目录、热更新目录、内置目录查找数据文件
         */
        fun findBuiltInDataPath(cikuName: String):String?{

            //方案一:
            run {
                //从便携版目录获取
                val testDataPath = getFileDirPath(AppBaseApplication.application, "data/") + cikuName
                val isTestDataFileExist = WelderexAppFileApi.isFileExist(testDataPath)
                if (isTestDataFileExist){
                    WelderexLogApi.dLog("getEducationalDevicesPreBuildInDataPath() testDataPath=$testDataPath isTestDataFileExist=$isTestDataFileExist")
                    return testDataPath
                }
            }
            //方案二:
            run {
                //从热更新目录获取
                var patchDataPath: String? = null
                // Already ends with a separator, so the relative parts below append directly; null
                // when external storage is unmounted or not accessible.
                val patchDataDir: String? = getExternalStoragePath()
                var isPatchDataFileExist = false
                if(patchDataDir != null){
                    // The jxw channels keep patch files under ansystem/词典. Every other channel
                    // uses welderex/<atypeName>/.
                    when(WelderexAppEnvApi.channel){
                        "jxw", "jxwalx" ->{
                            patchDataPath = "${patchDataDir}ansystem/词典/$cikuName"
                        }
                        else->{
                            // This is the same folder that getUpdatePatchDataDir returns, so a
                            // file written there by name is picked up here.
                            patchDataPath = "${patchDataDir}welderex/${WelderexAppEnvApi.atypeName}${File.separator}$cikuName"
                        }
                    }
                    isPatchDataFileExist = WelderexAppFileApi.isFileExist(patchDataPath)
                }else{
                    WelderexLogApi.dLog("getEducationalDevicesPreBuildInDataPath() patchDataDir is null")
                }
                if(isPatchDataFileExist){
                    WelderexLogApi.dLog("getEducationalDevicesPreBuildInDataPath() patchDataPath=$patchDataPath isPatchDataFileExist=$isPatchDataFileExist")
                    // Safe to unwrap: isPatchDataFileExist can only be true after patchDataPath
                    // was assigned.
                    return patchDataPath!!
                }
            }
            //方案三:
            run {
                //从内置目录获取
                val channel = WelderexAppEnvApi.channel
                // Channel-to-path mapping for the built-in location. An unlisted channel uses
                // /system/etc/welderex/<atypeName>/.
                val buildInDataPath = when(channel){
                    "cdsp" ->{
                        val cdspAppArray = WelderexAppEnvApi.cdspSystemPartDataAppArray
                        if(cdspAppArray != null && WelderexAppEnvApi.atypeName in cdspAppArray){
                            "/system_ext/etc/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                        }else{
                            "/product/etc/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                        }
                    }
                    "jxw", "jxwalx" ->{
                        "/system/etc/ansystem/词典/${cikuName}"
                    }
                    "jxwalx2" ->{
                        "/storage/emulated/0/学习系统/朗文词典/${cikuName}"
                    }
                    "ipendjinshang", "ipendbeibo", "ipendhaier" ->{
                        "/system/etc/dosmono/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                    }
                    "ipendushulang" ->{
                        if(cikuName.contains("6278")){
                            "/storage/emulated/0/readboy/rbpdictionary/${cikuName}"
                        }else{
                            "/system/readboy/${cikuName}"
                        }
                    }
                    else ->{
                        "/system/etc/welderex/${WelderexAppEnvApi.atypeName}${File.separator}${cikuName}"
                    }
                }
                // The built-in path is not created or checked further; a missing file is logged
                // and the method falls through to null.
                if(WelderexAppFileApi.isFileExist(buildInDataPath)){
                    return buildInDataPath
                }
                WelderexLogApi.eLog("getEducationalDevicesPreBuildInDataPath() buildInDataPath=${buildInDataPath} not exist!")
            }
            return null
        }

        /**
         * this method only call by jxw
         * @return String?
         */
        @Deprecated(
            message = "this method only call by jxw",
            replaceWith = ReplaceWith("getEducationalDevicesPreBuildInDataPath(cikuName)")
        )
        /**
         * Returns the external patch folder for the current channel, ending in a separator,
         * creating it with mkdirs if absent. The result of mkdirs is not checked, so the path is
         * returned even if creation failed. Null when external storage is unavailable.
         */
        fun getUpdatePatchDataDir(): String? {
            var patchDataPath: String? = null
            val patchDataRootDir = getExternalStoragePath()
            if (patchDataRootDir == null) {
                WelderexLogApi.eLog("getEducationalDevicesUpdatePatchDataDir() patchDataRootDir=${patchDataRootDir} is null")
                return null
            }
            when (WelderexAppEnvApi.channel) {
                "jxw", "jxwalx" -> {
                    patchDataPath = "${patchDataRootDir}ansystem/词典/"
                }
                else -> {
                    patchDataPath = "${patchDataRootDir}welderex/${WelderexAppEnvApi.atypeName}${File.separator}"
                }
            }
            val directory = File(patchDataPath)
            if(!directory.exists()){
                directory.mkdirs()
            }
            WelderexLogApi.debug(tag, "getEducationalDevicesUpdatePatchDataDir() patchDataPath=${patchDataPath}")
            return patchDataPath
        }

        /**
         * Same app-specific Downloads folder as getDownloadDirPath, as an absolute path without a
         * trailing separator; null for a null context or unavailable storage.
         */
        fun getExternalDownloadDir(context: Context?):String?{
            var directory:String? = null
            context?.also {
                directory = it.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
            }
            return directory
        }

        /**
         * False for a null or empty path and for any exception, such as a security check that
         * blocks access.
         */
        fun fileExists(filePath: String?): Boolean {
            return try {
                if(filePath.isNullOrEmpty()){
                    false
                }else{
                    File(filePath).exists()
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
                false
            }
        }

        /**
         * assets.list returns the entries below a path, so a plain asset file, an empty folder and
         * a missing folder all give false; only a folder with at least one entry gives true.
         */
        fun assetsDirExists(assetsDirName: String?):Boolean{
            return try {
                if(assetsDirName.isNullOrEmpty()){
                    false
                }else{
                    val application = AppBaseApplication.application
                    val dirNameArray = application.assets.list(assetsDirName)
                    return dirNameArray.isNullOrEmpty().not()
                }
            } catch (exception: Exception) {
                WelderexLogApi.error(tag, "assets dir ${assetsDirName} not exist!")
                false
            }
        }

        /**
         * Only the direct entries of assetsDirName are compared, so filePath must be a bare entry
         * name; a nested path such as "sub/a.txt" never matches.
         */
        fun assetsFileExists(assetsDirName: String?, filePath: String?):Boolean{
            return try {
                when{
                    assetsDirName.isNullOrEmpty() ->{
                        return false
                    }
                    filePath.isNullOrEmpty() ->{
                        return false
                    }
                    else ->{
                        val application = AppBaseApplication.application
                        val dirNameArray = application.assets.list(assetsDirName)
                        return dirNameArray.isNullOrEmpty().not() && dirNameArray!!.contains(filePath)
                    }
                }
            } catch (exception: Exception) {
                WelderexLogApi.error(tag, "assets dir ${assetsDirName} not exist!")
                false
            }
        }

        /**
         * Loads the whole file into memory. FileNotFoundException is an IOException, so the first
         * catch takes missing files and the second takes other read errors; both give null.
         */
        fun readFileBytes(filePath: String?): ByteArray? {
            if(filePath.isNullOrEmpty()){
                return null
            }
            return try {
                val pathFile = File(filePath)
                pathFile.readBytes()
            } catch (exception: FileNotFoundException) {
                WelderexLogApi.exception(tag, exception)
                null
            } catch (exception: IOException) {
                WelderexLogApi.exception(tag, exception)
                null
            }
        }

        /**
         * 读取文件文本
         * @param context
         * @param filePath
         * @return
         */
        fun readFileText(context: Context?, filePath: String?): String? {
            if (filePath == null) {
                return null
            }
            if (context == null) {
                return null
            }
            var result: String? = null
            var open: FileInputStream? = null
            try {
                open = FileInputStream(filePath)
                result = open.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (exception: Exception) {
                WelderexLogApi.error(tag, "file $filePath not exist!")
            } finally {
                try {
                    open?.close()
                } catch (exception: IOException) {
                    WelderexLogApi.exception(tag, exception)
                }
            }
            return result
        }

        /**
         * 从Assets中读取字节
         * @param context
         * @param assetsFileName
         * @return
         */
        fun readAssetBytes(context: Context?, assetsFileName: String):ByteArray? {
            if (context == null) {
                return null
            }
            var result:ByteArray? = null
            var open: InputStream? = null
            val assets = context.assets
            try {
                open = assets.open(assetsFileName)
                result = open.readBytes()
            } catch (exception: Exception) {
                WelderexLogApi.error(tag, "file $assetsFileName not exist!")
            } finally {
                try {
                    open?.close()
                } catch (exception: IOException) {
                    WelderexLogApi.exception(tag, exception)
                }
            }
            return result
        }

        /**
         * 从Assets中读取文本
         * @param context
         * @param assetsFileName
         * @return
         */
        fun readAssetText(context: Context?, assetsFileName: String):String? {
            if (context == null) {
                return null
            }
            var result:String? = null
            var open: InputStream? = null
            val assets = context.assets
            try {
                open = assets.open(assetsFileName)
                result = open.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (exception: Exception) {
                WelderexLogApi.error(tag, "file $assetsFileName not exist!")
            } finally {
                try {
                    open?.close()
                } catch (exception: IOException) {
                    WelderexLogApi.exception(tag, exception)
                }
            }
            return result
        }

        /**
         * 从Assets中打开文件流
         * @param context
         * @param assetsFileName
         * @return
         */
        fun openAssetStream(context: Context?, assetsFileName: String):InputStream? {
            if (context == null) {
                return null
            }
            var open: InputStream? = null
            val assets = context.assets
            try {
                open = assets.open(assetsFileName)
            } catch (exception: Exception) {
                WelderexLogApi.error(tag, "file $assetsFileName not exist!")
                return open
            }
            return open
        }

        /**
         * Hashes an asset in 1024-byte reads until read returns -1, then formats the digest
         * through TextUtils2.toHexString. An empty path or any open or read error gives null.
         */
        fun getAssetMd5(assetsFilePath:String?):String? {
            if(assetsFilePath.isNullOrEmpty()){
                return null
            }
            val buffer = ByteArray(1024)
            var length: Int
            return try {
                val messageDigest = MessageDigest.getInstance("MD5")
                val inputStream = AppBaseApplication.application.assets.open(assetsFilePath)
                while (inputStream.read(buffer, 0, 1024).also { length = it } != -1) {
                    messageDigest.update(buffer, 0, length)
                }
                inputStream.close()
                TextUtils2.toHexString(messageDigest.digest())
            } catch (exception: Exception) {
                WelderexLogApi.exception(tag, exception)
                null
            }
        }

    }
}
