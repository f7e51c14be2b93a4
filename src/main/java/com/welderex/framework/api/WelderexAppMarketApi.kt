/*
 * Handles app distribution and attribution: a one-time oaid upload, a channel-specific track id
 * upload, and apk and market helpers. The oaid path reads a CacheKey-backed flag and sets it after
 * a successful upload, so that upload is not repeated. The request itself runs on
 * WelderexAppThreadApi. Everything else forwards to AppSpreadUtil or WelderexAppRequestApi
 * unchanged.
 */
package com.welderex.framework.api

import android.content.Context
import androidx.annotation.WorkerThread
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.log.api.WelderexLogApi
import welderex.hub.AppSpreadUtil
import welderex.hub.CacheKey

class WelderexAppMarketApi {
    companion object {
        // 上传oaid,上传成功oaidUploadStatus为true后就不再上传
        fun uploadChannelOaid(oaid: String?) {
            // Null, empty and whitespace-only values return at once. A null oaid gives a null
            // trim, which isNullOrEmpty counts as empty.
            if (oaid?.trim().isNullOrEmpty( )) {
                return
            }
            // 是否已经成功上传oaid
            var oaidUploadStatus by CacheKey("00680", false)
            WelderexLogApi.nLog("uploadChannelOaid() oaid=${oaid} oaidUploadStatus=${oaidUploadStatus}")
            // The flag is checked here but set only after the background request reports success.
            // A second call made before then queues another upload.
            if (!oaidUploadStatus) {
                WelderexAppThreadApi.executeTask {
                    // The !! cannot fail, because null was rejected above.
                    if (WelderexAppRequestApi.clientAscribe(oaid!!)) {
                        oaidUploadStatus = true
                    }
                }
            }
        }

        // 上传归因trackId
        @WorkerThread
        fun uploadClientAttributionTrackId() {
            // Only the "zhy" channel uploads. Other channels, and a null or empty track id, do
            // nothing.
            if (WelderexAppEnvApi.channel == "zhy") {
                val trackId = AppSpreadUtil.getHuaweiTrackId()
                WelderexLogApi.nLog("uploadClientAttributionTrackId() trackId=${trackId}")
                if (!trackId.isNullOrEmpty()) {
                    WelderexAppRequestApi.uploadClientAttribution(trackId)
                }
            }
        }

        // 拼接用于跳转的schema
        fun assembleHanfenSchemaUrl(page: String = "home", packageName: String, content: String? = null):String? {
            // page defaults to "home", and AppSpreadUtil.buildDictUri builds the uri.
            return AppSpreadUtil.buildDictUri(page, packageName, content)
        }

        // 检查有效性
        fun checkApk(apkFilePath: String): Boolean {
            return AppSpreadUtil.isValidApk(apkFilePath)
        }

        // 获取apk下载目录
        fun getApkDownloadPath(apkDownloadUri: String): String {
            return AppSpreadUtil.getApkLocalPath(apkDownloadUri)
        }

        // 调用系统安装apk文件
        fun installApk(apkFilePath: String): Boolean {
            return AppSpreadUtil.installApk(apkFilePath)
        }

        // 是否要装备的app已经安装
        fun isOtherAppInstalled(appPackageName: String): Boolean {
            return AppSpreadUtil.isAppInstalled(appPackageName)
        }

        // 打开应用市场安装
        fun openMarket(marketId: String? = null,  pkg: String? = null) {
            AppSpreadUtil.openMarket(marketId, pkg)
        }

        // 打开分发app
        fun openPromotionApp(context: Context, info: AppSpreadingInfo?, progress: ((String, Int)->Unit)? = null) {
            AppSpreadUtil.openPromotionApp(context, info, progress)
        }

        // 下载安装包
        fun startDownloadApk(spreadingInfo: AppSpreadingInfo, isOpenAfterComplete: Boolean = false, progress: ((String, Int)-> Unit)? = null) {
            AppSpreadUtil.startDownloadApk(spreadingInfo, isOpenAfterComplete, progress)
        }
    }
}
