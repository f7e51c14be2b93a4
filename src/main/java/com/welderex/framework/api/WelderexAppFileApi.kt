/*
 * Gathers the framework's file, asset and storage-path helpers behind one companion object. Each
 * call forwards to FileUtils2, except bitmap encoding, which goes to ImageUtils. Calls that read
 * assets or resolve app directories pass AppBaseApplication.application as the context, so the
 * application object must be set before they run. Calls that take only a path or Uri pass no
 * context. Results such as Booleans, sizes, paths and byte arrays come straight from the delegate,
 * with no checks or caching here.
 */
package com.welderex.framework.api

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.RequiresPermission
import com.welderex.framework.base.AppBaseApplication
import welderex.hub.FileUtils2
import welderex.hub.ImageUtils
import java.io.InputStream
import kotlin.ReplaceWith

/**
 * 提供app框架层文件方法
 */
class WelderexAppFileApi {
    companion object {
        /**
         * Returns the delegate's Boolean. A null path is passed on rather than rejected here, as
         * with every nullable path parameter in this object.
         */
        fun deleteFileOrDir(fileDir: String?): Boolean = FileUtils2.deleteRecursively(fileDir)

        /**
         * The annotation lets lint flag callers that have not checked READ_EXTERNAL_STORAGE; it
         * does not request the permission at runtime.
         */
        @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
        fun getSdCardAvailableStore(): Long = FileUtils2.getExternalAvailableBytes()

        /**
         * This gives free bytes on the data partition and getInnerTotalStore gives its capacity,
         * so their difference is the used space. For example, 64 GB total minus 20 GB free leaves
         * 44 GB used.
         */
        fun getInnerAvailableStore(): Long = FileUtils2.getDataAvailableBytes()

        fun getInnerTotalStore(): Long = FileUtils2.getDataTotalBytes()

        /**
         * Returns the size as a raw Long, whereas getFileStringSize returns the same file's size
         * as formatted text and needs the application context.
         */
        fun getFileSize(filePath: String?): Long = FileUtils2.getFileSize(filePath)

        fun getFileName(filePath: String?): String? = FileUtils2.getFileNameFromPath(filePath)

        fun getFileStringSize(filePath: String?): String? = FileUtils2.formatFileSize(AppBaseApplication.application, filePath)

        fun isFileExist(filePath: String?) = FileUtils2.fileExists(filePath)

        /**
         * 获取assets路径下的文本
         * @param assetsFileName String
         * @return String?
         */
        fun getAssetFileText(assetsFileName: String): String? = FileUtils2.readAssetText(AppBaseApplication.application, assetsFileName)

        /**
         * 获取文件的md5，对于assets路径下文件
         * @param assetsFilePath String?
         * @return String?
         */
        fun getAssetsFileMD5(assetsFilePath: String?) = FileUtils2.getAssetMd5(assetsFilePath)

        /**
         * 获取文件的md5值
         * @param filePath String?
         * @return String?
         */
        fun getFileMD5(filePath: String?) = FileUtils2.getFileMd5(filePath)

        /**
         * Both paths are nullable and are passed as given; the result is whatever
         * FileUtils2.copyFile returns.
         */
        fun copyFile(fromPath: String?, toPath: String?) = FileUtils2.copyFile(fromPath, toPath)

        /**
         * 拷贝assets下文件
         * @param assetsPath String
         * @param outputFilePath String
         * @return Boolean
         */
        fun copyAssetsFile(assetsPath: String?, outputFilePath: String?) = FileUtils2.copyAssetToFile(AppBaseApplication.application, assetsPath, outputFilePath)

        /**
         * 获取bitmap的字节数据
         * @param bitmap Bitmap
         * @return ByteArray
         */
        fun getBitmapBytes(bitmap: Bitmap?, bitmapFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, needRecycle: Boolean) = ImageUtils.getBitmapBytes(bitmap, bitmapFormat,needRecycle)

        /**
         * 删除单个module 的文件
         * @param moduleName String?
         */
        fun deleteModuleDir(moduleName: String?) = FileUtils2.removeModuleFile(moduleName)

        /**
         * 获取文件路径的文件
         * @param filePath String?
         * @return String?
         */
        fun getFileText(filePath: String?) =
            FileUtils2.readFileText(AppBaseApplication.application, filePath)

        /**
         * 獲取文件封裝目錄
         * @param fileDir String
         * @return String
         */
        fun getFileStoragePath(fileDir:String?):String? =
            FileUtils2.getFileDirPath(AppBaseApplication.application,fileDir)

        /**
         * 对于教学设备场景下，获取下载存放目录
         * @return String?
         */
        fun getEducationalDevicesDownloadDataDir() =
            FileUtils2.getDownloadDirPath()

        /**
         * 获取data下内置文件名为cikuName所在的路径
         * @return String?
         */
        @Deprecated("this method only return buildin data path",
            replaceWith = ReplaceWith("getEducationalDevicesPreBuildInDataPath(cikuName)"))
        /**
         * Deprecated alias that takes the same name as getEducationalDevicesPreBuildInDataPath and
         * also returns a nullable path, but calls FileUtils2's legacy lookup instead.
         */
        fun getEducationalDevicesPreBuildInDataPathForDgz(cikuName: String): String? =
            FileUtils2.findBuiltInDataPathLegacy(cikuName)

        /**
         * 获取data下内置文件名为cikuName所在的路径
         * @return String?
         */
        fun getEducationalDevicesPreBuildInDataPath(cikuName: String): String? =
            FileUtils2.findBuiltInDataPath(cikuName)

        /**
         * 获取教学设备data数据下载更新的目录
         * @return String
         */
        @Deprecated("this method only call by acme",
            replaceWith = ReplaceWith("getEducationalDevicesPreBuildInDataPath(cikuName)"))
        /**
         * Deprecated with a suggested replacement. It takes no argument and returns the nullable
         * directory path from FileUtils2.
         */
        fun getEducationalDevicesUpdatePatchDataDir(): String? =
            FileUtils2.getUpdatePatchDataDir()

        /**
         * 清空文件夹内容目录
         * @param fileDir String?
         * @return Boolean
         */
        fun clearFileDir(fileDir: String?) = FileUtils2.clearDirectory(fileDir)

        /**
         * 清空文件夹内特定文件类型内容目录
         * @param fileDir String?
         * @param specifiedFileSuffix String
         * @return Boolean
         */
        fun clearFileDirWithSpecifiedFileSuffix(fileDir: String?, specifiedFileSuffix: String) =
            FileUtils2.deleteFilesWithSuffix(fileDir, specifiedFileSuffix)

        /**
         * Together with the next two methods, this covers whole-file data: Base64 text of a file,
         * its raw bytes, and writing a byte array to a path. Each takes a nullable path.
         */
        fun getFileBase64Data(filePath: String?) = FileUtils2.encodeFileBase64(filePath)

        fun getFileBuffer(filePath: String?) = FileUtils2.readFileBytes(filePath)

        fun saveFile(filePath: String?, data: ByteArray?) = FileUtils2.writeBytesToFile(filePath, data)

        /**
         * 获取声音识读下的声音文件
         * @return String
         */
        fun getAudioRecordPath(uwid: String?) = FileUtils2.getDictMp3Path(uwid)

        /**
         * 获取显示评测记录的存储文件夹
         * @return String
         */
        fun getEvaluateRecordPath(uwid: String?): String = FileUtils2.getDictWavPath(uwid)

        /**
         * 获取音频缓存的路径
         * @param url 音频地址
         * @return Path
         */
        fun getAudioCachePath(url: String) = FileUtils2.getAudioPath(url)

        /**
         * 存储目录转换为外部存储目录
         */
        fun getExternalDownloadDir(): String? =
            FileUtils2.getExternalDownloadDir(AppBaseApplication.application)

        /**
         * Passes the Uri, which may be null, straight to FileUtils2.getPathFromUri and returns its
         * result.
         */
        fun getMediaPathByUri(uri: Uri?) = FileUtils2.getPathFromUri(uri)

        /**
         * 是否os中存在某个assets目录
         * @param assetsDirName String?
         * @return Boolean
         */
        fun isAssetsDirExist(assetsDirName: String?) =
            FileUtils2.assetsDirExists(assetsDirName)

        /**
         * Takes the asset directory and a path inside it as separate arguments, unlike
         * isAssetsDirExist, which checks only the directory.
         */
        fun isAssetsFileExist(assetsDirName: String?, filePath: String?) =
            FileUtils2.assetsFileExists(assetsDirName, filePath)

        /**
         * Opens the stream through the application context and never closes it here. A non-null
         * result belongs to the caller, who must close it.
         */
        fun getAssetFileStream(assetsFileName: String): InputStream? =
            FileUtils2.openAssetStream(AppBaseApplication.application, assetsFileName)

        /**
         * Returns the whole asset as one array held in memory. getAssetFileStream instead lets the
         * caller read it piece by piece.
         */
        fun getAssetFileBytes(assetsFileName: String): ByteArray? =
            FileUtils2.readAssetBytes(AppBaseApplication.application, assetsFileName)
    }
}
