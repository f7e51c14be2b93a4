package welderex.hub

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.net.NetworkInterface

/**
 * 应用配置（manifest meta-data）与设备信息
 */
class AppConfig2 {
    companion object {
        private val TAG by lazy { AppConfig2::class.java.simpleName }

        /**
         * The application's manifest meta-data value as text (numbers too); null when absent.
         */
        fun queryMetaValue(key: String): String? {
            return try {
                val app = AppBaseApplication.application
                val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                info.metaData?.get(key)?.toString()
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }

        /**
         * Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff"; null when the interface or address is not readable.
         */
        fun getDeviceMacAddress(): String? {
            return try {
                val mac = NetworkInterface.getByName("wlan0")?.hardwareAddress ?: return null
                if (mac.isEmpty()) null else mac.joinToString(":") { String.format("%02x", it) }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }

        /**
         * The device serial number, or "" when it cannot be read (no permission, or "unknown").
         */
        @SuppressLint("MissingPermission", "HardwareIds")
        fun getDeviceSn(): String {
            val sn = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else @Suppress("DEPRECATION") Build.SERIAL
            } catch (e: Exception) {
                WelderexLogApi.wLog("$TAG->getDeviceSn() failed ${e.message}")
                null
            }
            val value = if (sn.isNullOrEmpty() || sn == Build.UNKNOWN) getSystemProperties("ro.serialno", "") else sn
            return if (value == null || value == Build.UNKNOWN) "" else value
        }

        /**
         * Reads android.os.SystemProperties; defaultValue when the property is unset or cannot be read.
         */
        @SuppressLint("PrivateApi")
        fun getSystemProperties(key: String, defaultValue: String): String? {
            return try {
                val clazz = Class.forName("android.os.SystemProperties")
                clazz.getMethod("get", String::class.java, String::class.java).invoke(null, key, defaultValue) as String?
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                defaultValue
            }
        }
    }
}
