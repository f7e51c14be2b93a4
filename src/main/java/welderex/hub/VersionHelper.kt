/*
 * Looks up the version name and version code of this app, or of any installed package, through the
 * shared application's package manager, and compares dotted version strings. getVersion and
 * getVersionCode pass the app's own package name to the two lookup methods and turn their null
 * into an empty string or 0. The lookups log any exception, such as an unknown package, and return
 * null.
 */
package welderex.hub

import androidx.core.content.pm.PackageInfoCompat
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

/**
 * 应用版本信息
 */
class VersionHelper {
    companion object {
        private val TAG by lazy { VersionHelper::class.java.simpleName }

        fun getVersion(): String {
            val app = AppBaseApplication.application
            // A null from the lookup, whether from a failure or from a package with no version
            // name, becomes an empty string, so this never returns null.
            return getOtherAppVersion(app.packageName) ?: ""
        }

        fun getVersionCode(): Long {
            val app = AppBaseApplication.application
            // 0 stands for a code that could not be read.
            return getOtherAppVersionCode(app.packageName) ?: 0L
        }

        /**
         * null when the package is not installed.
         */
        fun getOtherAppVersion(appPackageName: String?): String? {
            // A null or empty name returns null without asking the package manager.
            if (appPackageName.isNullOrEmpty()) return null
            return try {
                // Flag 0 asks for no extra package data. The versionName may itself be null, and
                // then it is passed on as is.
                AppBaseApplication.application.packageManager.getPackageInfo(appPackageName, 0).versionName
            } catch (e: Exception) {
                WelderexLogApi.wLog("$TAG->getOtherAppVersion() failed package=$appPackageName ${e.message}")
                null
            }
        }

        fun getOtherAppVersionCode(appPackageName: String?): Long? {
            if (appPackageName.isNullOrEmpty()) return null
            return try {
                // PackageInfoCompat gives a long code on every API level. On newer levels that
                // code includes the major part.
                PackageInfoCompat.getLongVersionCode(AppBaseApplication.application.packageManager.getPackageInfo(appPackageName, 0))
            } catch (e: Exception) {
                WelderexLogApi.wLog("$TAG->getOtherAppVersionCode() failed package=$appPackageName ${e.message}")
                null
            }
        }

        /**
         * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0.
         * @return 1 when version1 is newer, -1 when older, 0 when equal
         */
        fun compareVersion(version1: String, version2: String): Int {
            val v1 = version1.split(".")
            val v2 = version2.split(".")
            for (i in 0 until maxOf(v1.size, v2.size)) {
                // A non-numeric part also counts as 0, so "1.a" and "1.0" compare equal. For
                // "2.0.1" against "2.0", the third parts are 1 and 0, so the result is 1.
                val n1 = v1.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L
                val n2 = v2.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L
                // The first part that differs decides the result, and later parts are not
                // examined.
                if (n1 != n2) return if (n1 > n2) 1 else -1
            }
            return 0
        }
    }
}
