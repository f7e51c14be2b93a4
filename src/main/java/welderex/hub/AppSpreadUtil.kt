/*
 * Drives app promotion: given an AppSpreadingInfo, it either launches the promoted app if it is
 * installed, downloads and installs its APK, opens an app market page, or opens a tips web page.
 * The choice is made in openPromotionApp from spread_type. The download path runs
 * startDownloadApk, which queues the APK under a path from getApkLocalPath and then registers a
 * progress listener. That listener calls installApk once the file exists, and installApk calls
 * isValidApk first. openMarket builds its intent with buildMarketUrl and falls back to a plain
 * VIEW intent when the first launch throws.
 */
package welderex.hub

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient
import java.io.File

class AppSpreadUtil {

    companion object SpreadHelper {

        /**
         * Both this and the market map below are created on first access and then reused; the
         * getters further down read them.
         */
        private val tagLazy: Lazy<String> = lazy { AppSpreadUtil::class.java.simpleName }
        //渠道 -> 应用市场包名
        private val marketPackageMapLazy: Lazy<String> = lazy { "{\"360\":\"com.qihoo.appstore\",\"zhy\":\"com.huawei.appmarket\",\"miui\":\"com.xiaomi.market\",\"oppo\":\"com.oppo.market\",\"vivo\":\"com.bbk.appstore\",\"yyb\":\"com.tencent.android.qqdownloader\",\"baidu\":\"com.baidu.appsearch\",\"m9\":\"com.meizu.mstore\",\"lx\":\"com.lenovo.leos.appstore\",\"sx\":\"com.sec.android.app.samsungapps\"}\n" }
        private val tag: String
            get() = tagLazy.value
        /**
         * JSON object whose keys are channel names and whose values are market package names;
         * openPromotionApp parses it with Moshi on each spread_type 3 click and uses it only when
         * the item's own markets map has no entry for the channel.
         */
        private val marketPackageJson: String
            get() = marketPackageMapLazy.value

        /**
         * Hashing the download URL gives a stable file name, so the same URL always resolves to
         * the same file in the app's external Downloads dir; the install callback relies on this
         * to find the file again from the URL alone.
         */
        fun getApkLocalPath(apkDownloadUri: String): String {
            val fileName = WelderexAppStringApi.getMD5String(apkDownloadUri) + ".apk"
            return AppBaseApplication.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path + File.separator + fileName
        }

        fun isAppInstalled(appPackageName: String?): Boolean {
            // Null or empty names are reported as not installed without querying the
            // PackageManager.
            return when (appPackageName == null || appPackageName.isEmpty()) {
                true -> false
                else -> {
                    var info: PackageInfo? = null
                    try {
                        // getPackageInfo throws NameNotFoundException for a package that is not
                        // present; the catch leaves info null, so the result is false.
                        info = AppBaseApplication.application.packageManager.getPackageInfo(appPackageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                    return info != null
                }
            }
        }

        fun buildMarketUrl(appPackageName: String?): String {
            return when (WelderexAppEnvApi.channel == "honour") {
                true -> "honormarket://details?id=" + (appPackageName ?: AppBaseApplication.application.packageName)
                else -> "market://details?id=" + (appPackageName ?: AppBaseApplication.application.packageName)
            }
        }

        fun openMarket(appPackageName: String?, marketPackageName: String?) {
            try {
                WelderexLogApi.uLog(tag + "->openMarket() appPackageName=" + appPackageName + " marketPackageName=" + marketPackageName)
                val intent: Intent
                // For channel "zhy" the market's own detail action is used and the target package
                // is passed as an extra rather than in a URI; marketPackageName is ignored on this
                // branch.
                if (WelderexAppEnvApi.channel == "zhy") {
                    intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
                    intent.setPackage("com.huawei.appmarket")
                    intent.putExtra("APP_PACKAGENAME", appPackageName ?: AppBaseApplication.application.packageName)
                } else {
                    intent = Intent("android.intent.action.VIEW", Uri.parse(buildMarketUrl(appPackageName)))
                    // Pinning the intent to a package makes only that market handle it; if that
                    // market cannot handle it, startActivity throws and the catch below retries.
                    if (!marketPackageName.isNullOrEmpty()) {
                        intent.setPackage(marketPackageName)
                    }
                }
                // Starting an activity from the application context, not an Activity, requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppBaseApplication.application.startActivity(intent)
            } catch (localException: Exception) {
                WelderexLogApi.exception(tag, localException)
                try {
                    var intent: Intent
                    // The retry drops both the vendor action and the package restriction, so any
                    // app that handles the market URL may open it; a toast is shown only if this
                    // also fails.
                    intent = Intent("android.intent.action.VIEW", Uri.parse(buildMarketUrl(appPackageName)))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppBaseApplication.application.startActivity(intent)
                } catch (e: Exception) {
                    WelderexAppUiApi.showToast(R.string.tips_open_market_failed)
                    WelderexLogApi.exception(tag, e)
                }

            }

        }

        /**
         * Returns quietly when the URL is empty or the target package is already installed. With
         * onlyDownloadMode it only queues the download; otherwise it also watches progress,
         * forwards it to fy1 and installs when the file appears.
         */
        fun startDownloadApk(spreadingInfo: AppSpreadingInfo, onlyDownloadMode: Boolean, fy1: ((url: String, progress: Int) -> Unit)?) {
            try {
                val url = spreadingInfo.apk_durl
                if (url.isNullOrEmpty()) {
                    return
                }
                val apkPath = getApkLocalPath(url)
                // spread_type 1 counts as silent here, but the flag only changes which log line is
                // written; both paths start the same download.
                val isSlience = spreadingInfo.spread_type == 1
                WelderexLogApi.nLog("$tag->startDownloadApk() apkPath=$apkPath isSlience=$isSlience onlyDownloadMode=$onlyDownloadMode")
                if (!apkPath.isNullOrEmpty()) {
                    val isAppInstalled = isAppInstalled(spreadingInfo.pkgname)
                    WelderexLogApi.uLog("[APP导流打开静默下载][" + spreadingInfo.pkgname + "][" + apkPath + "][isAppInstalled=" + isAppInstalled + "]")
                    if (isAppInstalled) {
                        return
                    }
                    if (isSlience) {
                        WelderexLogApi.uLog("[APP导流打开静默下载][" + spreadingInfo.pkgname + "][" + apkPath + "]")
                    } else {
                        WelderexLogApi.uLog("[APP导流打开直接下载][" + spreadingInfo.pkgname + "][" + apkPath + "]")
                    }
                    WelderexAppRequestApi.startDownload(spreadingInfo.apk_durl, WelderexAppFileApi.getFileName(apkPath))
                    if (onlyDownloadMode) {
                        return
                    }
                    // Any earlier listener is removed first, so only one download's progress is
                    // watched at a time and a new call replaces the previous callbacks.
                    WelderexAppRequestApi.unregisterDownloadProgressUpdate()
                    WelderexAppRequestApi.registerDownloadProgressUpdate(2000, 1000, spreadingInfo.apk_durl, { url: String, progress: Int ->
                        fy1?.invoke(url, progress)
                    }, { url: String ->
                        //下载完成后安装，返回 true 表示继续监听
                        val apkPath = getApkLocalPath(url)
                        WelderexLogApi.uLog("[APP导流安装][" + url + "][" + apkPath + "]")
                        // While the file is missing the callback returns true and keeps being
                        // polled; once it exists, one install attempt is made, a failed install
                        // also cancels the download, and false ends the listening.
                        when (WelderexAppFileApi.isFileExist(apkPath)) {
                            true -> {
                                if (!installApk(apkPath)) {
                                    WelderexAppUiApi.showToast(R.string.tips_install_failed)
                                    WelderexAppRequestApi.cancleDownload(spreadingInfo.apk_durl)
                                }
                                WelderexAppRequestApi.unregisterDownloadProgressUpdate()
                                false
                            }
                            else -> true
                        }
                    })
                }
            } catch (localException: Exception) {
                WelderexLogApi.exception(tag, localException)
            }

        }

        /**
         * Returns true once the installer activity has been started, not when installation
         * finishes; an invalid archive or any exception yields false.
         */
        fun installApk(apkFilePath: String): Boolean {
            try {
                if (isValidApk(apkFilePath)) {
                    val file = File(apkFilePath)
                    val intent = Intent("android.intent.action.VIEW")
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    } else {
                        val uri = FileProvider.getUriForFile(AppBaseApplication.application, AppBaseApplication.application.packageName + ".provider", file)
                        intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    }
                    // The read grant lets the installer open the content URI; it has no effect on
                    // the file-URI branch.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppBaseApplication.application.startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }

            return false
        }

        /**
         * A file counts as a valid APK only if it exists and PackageManager can parse it as an
         * archive; getPackageArchiveInfo returns null for files it cannot read.
         */
        fun isValidApk(apkFilePath: String): Boolean {
            try {
                val file = File(apkFilePath)
                if (file.exists()) {
                    val packageManager = AppBaseApplication.application.packageManager
                    val packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES)
                    if (packageInfo != null) {
                        WelderexLogApi.nLog("${tag}->checkApk() success apkFilePath=$apkFilePath packageName=${packageInfo.packageName}")
                        return true
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            WelderexLogApi.nLog("${tag}->checkApk() apkFilePath=$apkFilePath failed")
            return false
        }

        fun getHuaweiTrackId(): String? {
            var markId: String? = null
            var cursor: Cursor? = null
            try {
                // Queries a fixed content provider, passing this app's package name as the only
                // selection argument.
                val uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
                val application = AppBaseApplication.application
                cursor = application.contentResolver.query(uri, null, null, arrayOf<String>(application.packageName), null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    // Rows with five or more columns are read by position: columns 1 to 3 are only
                    // logged and column 4 is returned. Narrower results, a null cursor or any
                    // exception leave the result null.
                    if (cursor.columnCount > 4) {
                        val enterAgTime = cursor.getString(1)
                        val installedFinishTime = cursor.getString(2)
                        val startDownloadTime = cursor.getString(3)
                        markId = cursor.getString(4)
                        WelderexLogApi.nLog("getHuaweiTrackId() enterAgTime=$enterAgTime startDownloadTime=$startDownloadTime installedFinishTime=$installedFinishTime trackId=$markId")
                    } else {
                        WelderexLogApi.wLog("getHuaweiTrackId() not support")
                    }
                } else {
                    WelderexLogApi.wLog("getHuaweiTrackId() cursor is null")
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                // Closing in finally releases the cursor on both the success path and the
                // exception path.
                cursor?.close()
            }
            return markId
        }

        fun buildDictUri(page: String, packageName: String, content: String?): String? {
            try {
                // If there is no dot, lastIndexOf returns -1, so the whole name is kept.
                var scheme1 = packageName.substring(packageName.lastIndexOf(".") + 1)
                // Underscores and digits are stripped before the "hd" prefix is added, e.g.
                // "my_app2" becomes "hdmyapp".
                scheme1 = "hd" + scheme1.replace("[_0-9]".toRegex(), "")
                // Null content becomes an empty segment; percent-escapes are decoded, so the
                // content is placed in the link unescaped.
                val realContent = Uri.decode(content ?: "")
                return scheme1 + "://z/" + AppBaseApplication.application.packageName + "/dict/" + (if ("stroke" == page) "detail" else page) + '/'.toString() + realContent
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }

            return null
        }

        /**
         * Runs when the user accepts the mobile-data dialog; it starts the same full
         * download-and-install flow as the Wi-Fi path.
         */
        private fun onConfirmInstall(context: Context, info: AppSpreadingInfo, fy1: ((url: String, progress: Int) -> Unit)?, dialog: DialogInterface, which: Int) {
            WelderexAppUiApi.showToast(context.getString(R.string.start_download_spread_app_with, info.title))
            startDownloadApk(info, false, fy1)
        }

        /**
         * Returns early for null info or an empty package name. An installed app is launched
         * directly; otherwise spread_type picks the action, and any spread_type other than 1 to 4
         * does nothing.
         */
        fun openPromotionApp(context: Context, info: AppSpreadingInfo?, fy1: ((url: String, progress: Int) -> Unit)?) {
            WelderexLogApi.nLog(tag + "->openPromotionApp() packageName=" + info?.pkgname + " tips_url=" + info?.tips_url + " apk_durl=" + info?.apk_durl)
            if (info == null || (info!!.pkgname.isNullOrEmpty())) {
                return
            }
            WelderexLogApi.uLog("[APP导流点击][" + info?.pkgname + "]")
            if (isAppInstalled(info.pkgname)) {
                WelderexLogApi.uLog("[APP导流直接打开][" + info?.pkgname + "]")
                // Any pending download of this app's APK is cancelled because the app is already
                // present.
                WelderexAppRequestApi.cancleDownload(info.apk_durl)
                val intent = context.packageManager.getLaunchIntentForPackage(info.pkgname!!)
                if (intent != null) {
                    // Assigning flags replaces whatever flags the launch intent carried with
                    // NEW_TASK alone.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            } else {
                WelderexLogApi.uLog("[APP导流应用未安装][" + info?.pkgname + "][" + info?.spread_type + "]")
                when (info.spread_type) {
                    1, 2 -> {
                        //WIFI网络状态
                        if (WelderexRequestClient.isWifiAvailable(AppBaseApplication.application) || WelderexAppRequestApi.isInDownloadQueue(info.apk_durl)) {
                            WelderexAppUiApi.showToast(context.getString(R.string.start_download_spread_app_with, info.title))
                            startDownloadApk(info, false, fy1)
                        } else {
                            val message = context.getString(R.string.tips_4g_download)
                            val confirm = context.getString(R.string.title_confirm)
                            WelderexAppUiApi.showNativeCommonDialog(context, null, message, confirm, DialogInterface.OnClickListener { dialog, which -> onConfirmInstall(context, info, fy1, dialog, which) }, context.getString(R.string.tips_download)
                            )
                        }
                        return
                    }
                    3 -> {
                        //应用市场
                        val channel = AppConfig2.queryMetaValue("UMENG_CHANNEL")
                        if (!channel.isNullOrEmpty()) {
                            WelderexLogApi.uLog("[APP导流打开应用市场][" + info.pkgname + "] chanel=" + channel)

                            val map: Map<*, *>?
                            val json = marketPackageJson
                            map = if (!json.isNullOrEmpty()) {
                                val adapter = WelderexAppJsonApi.moshi.adapter(Map::class.java)
                                try {
                                    adapter.fromJson(json)
                                } catch (e: Exception) {
                                    WelderexLogApi.exception(WelderexAppJsonApi.TAG, e)
                                    null
                                }
                            } else null

                            // A non-empty entry for the channel in the item's own markets map
                            // takes precedence over the built-in JSON map; a failed parse of that
                            // map leaves marketName null.
                            val marketName: String?
                            if (info.markets?.isNotEmpty() ?: false && !info.markets!!.get(channel).isNullOrEmpty()) {
                                marketName = info.markets!!.get(channel) as String?
                            } else if (map != null) {
                                marketName = map[channel] as String?
                            } else {
                                marketName = null
                            }
                            // The market is opened only if that market app is installed; otherwise
                            // control falls through to the tips URL below.
                            if (!marketName.isNullOrEmpty() && isAppInstalled(marketName)) {
                                openMarket(info.pkgname, marketName)
                                return
                            }
                        }
                        //没有可用的应用市场，打开提示链接
                        val intent: Intent
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.tips_url));
                        context.startActivity(intent)
                        return;
                    }
                    4 -> {
                        //引导网页
                        val intent: Intent;
                        // Type 4 always opens tips_url and does not check for any market or
                        // download.
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.tips_url));
                        context.startActivity(intent)
                        return;
                    }
                }
            }
        }
    }
}
