/*
 * Serves as the app's static environment facade: a companion object that reads and writes small
 * settings through CacheKey and DbPreference delegates under fixed keys, and decides which vendor
 * or platform features are on from the channel, manufacturer, atypeId, stored flags and the
 * presence of SDK classes. Time is anchored by setServertime and read back through servertime,
 * which ts, aliyunToken, getZeroTime and the educational-device check all use. setClientId stores
 * the id and then calls initRelyOnCidWelderexSdk, which reads clientId, atypeId, version and ts to
 * start the ASR engine. The dtype/grant pairs are written both ways by initDtypeGrantMap, and
 * appMembershipGrant reads them through gtypeId, falling back to appGrant.
 */
package com.welderex.framework.api

import android.os.Build
import android.os.SystemClock
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.tools.WelderexAsrTool
import welderex.hub.AppConfig2
import welderex.hub.CacheKey
import welderex.hub.DateHelper
import welderex.hub.DbPreference
import welderex.hub.PreferenceDelegate as NetworkHelper
import welderex.hub.PageDurationDao
import welderex.hub.R
import welderex.hub.UserStatsHelper
import welderex.hub.VersionHelper
import java.util.Locale
import java.util.UUID

/**
 * 环境数据API
 * */
class WelderexAppEnvApi {
    companion object {
        private val TAG: String by lazy { this::class.java.simpleName }

        /**
         * Read from key "0058" on each access, with "#E4504F" as the fallback. themeColor reads a
         * different key with the same default, so the two only differ once one of the keys has
         * been stored.
         */
        val accountThemeColor: String
            get() {
                val appThemeColor by CacheKey(
                    "0058",
                    "#E4504F"
                )
                return appThemeColor
            }
        /**
         * Returns the stored token only while it is non-empty and not yet expired. In every other
         * case it returns null, so callers must handle null as "no usable token".
         */
        val aliyunToken: String?
            get() {
                val aliyunAccessToken by CacheKey("00371", "")
                val aliyunAccessTokenExpireTime by CacheKey("0038", 0L)
                WelderexLogApi.nLog("isAliyunTokenAvailable() aliyunAccessToken=${aliyunAccessToken} aliyunAccessTokenExpireTime=${aliyunAccessTokenExpireTime} ts=${servertime / 1000}")
                // The expiry time is compared in seconds against servertime / 1000. For example, a
                // token expiring at 1500000600 is still returned when servertime is 1500000000000
                // ms.
                if (aliyunAccessToken.isNotEmpty() && aliyunAccessTokenExpireTime >= servertime / 1000) {
                    return aliyunAccessToken
                }
                return null
            }
        /**
         * The setter ignores null, so passing null never clears the language. An empty string is
         * still written.
         */
        var appLanguage: String?
            get() {
                val value by CacheKey(
                    "0007",
                    ""
                )
                return value
            }
            set(value) {
                value?.let {
                    CacheKey.put(
                        "0007",
                        it
                    )
                }
            }
        /**
         * Unlike most values here, the user type lives in DbPreference store 0 rather than
         * CacheKey. The setter also skips null.
         */
        var appUserType: String?
            get() {
                val userType by DbPreference(0, "0002", "")
                return userType
            }
            set(value) {
                value?.let { DbPreference.savePreference(0, "0002", it) }
            }
        val appLaunchTime: Long
            get() {
                val appLaunchTime by CacheKey("0011", 0L)
                return appLaunchTime
            }
        val appLaunchCount: Int
            get() {
                // Defaults to 1, not 0, when nothing has been stored.
                val appLaunchCount by CacheKey("0012", 1)
                return appLaunchCount
            }
        val appInstallTime: Long
            get() {
                val appInstallTime by CacheKey("0010", 0L)
                return appInstallTime
            }
        /**
         * The setter writes unconditionally, including 0. Because 0 is also the read default, a
         * stored 0 cannot be told apart from an unset value.
         */
        var appEntryYear: Int
            get() {
                val ey by DbPreference(
                    0,
                    "2002",
                    0
                )
                return ey
            }
            set(value) {
                DbPreference.savePreference(
                    0,
                    "2002",
                    value
                )
            }
        val isDict: Boolean
            get() {
                val isDictHost by CacheKey("0014", false)
                return isDictHost
            }
        val isSupportEmailAccount: Boolean
            get() {
                val isSupportEmail by CacheKey("0016", false)
                return isSupportEmail
            }
        val isUserDiscountUpgrade: Boolean
            get() {
                val isSupportEmail by DbPreference(0, "1204", false)
                return isSupportEmail
            }

        /**
         * This is the only stored feature flag here that defaults to true, so the mall counts as
         * enabled until key "006770" is written as false.
         */
        val isWelderexMallEnable: Boolean
            get() {
                val enableAse by CacheKey("006770", true)
                WelderexLogApi.nLog("[ms] isWelderexMallEnable($enableAse)")
                return enableAse
            }
        fun getWelderexMallCustomerQrcode(): String {
            val qrCodeUrl by CacheKey("006771", "")
            WelderexLogApi.nLog("[ms] nimbus mall customer qrcode($qrCodeUrl)")
            return qrCodeUrl
        }
        fun getWelderexMallDisableTips(): String {
            val tips by CacheKey("006772", "")
            return tips
        }
        /**
         * A fixed list of nine atypeId values. Because atypeId defaults to 0 while unset, this is
         * false until that key is stored.
         */
        val isSupportWelderexMallApp: Boolean
            get() = atypeId == 8213
                    || atypeId == 8033
                    || atypeId == 8015
                    || atypeId == 8012
                    || atypeId == 8014
                    || atypeId == 8205
                    || atypeId == 8011
                    || atypeId == 8027
                    || atypeId == 10034


        /**
         * These four support flags are constants and read nothing from storage.
         */
        val isSupportWechat: Boolean
            get() = true
        val isSupportWeibo: Boolean
            get() = true
        val isSupportWorkManager: Boolean
            get() = true
        val isSupportZhiyanAse: Boolean
            get() = false
        val isLiteOs: Boolean
            get() {
                return WelderexAppUiApi.isWearDevice()
            }
        val isSupportPad: Boolean
            get() {
                val hasSupportPad by CacheKey("0040", false)
                return hasSupportPad
            }
        val isSupportJycs: Boolean
            get() {
                val isSupportJycs by CacheKey("0027", false)
                return isSupportJycs
            }

        /**
         * Depends only on the channel meta value, which is null when the meta entry is missing,
         * and then compares unequal.
         */
        val isLoginBySerialAuthDevices: Boolean
            get() = "mituwear" == channel

        val isSupportAutoGetExperiencePeriod: Boolean
            get() {
                val isSupportGetExperiencePeriod by CacheKey("00593", false)
                return isSupportGetExperiencePeriod
            }

        val themeColor: String
            get() {
                val appThemeColor by CacheKey("0028", "#E4504F")
                return appThemeColor
            }
        /**
         * Server time in milliseconds, derived as the stored server timestamp plus the time
         * elapsed since it was stored. Example: setServertime stored 1500000000000 while
         * elapsedRealtime was 5000; at elapsedRealtime 65000 this returns 1500000060000. Before
         * any setServertime call both keys read 0, so the result is just elapsedRealtime.
         */
        val servertime: Long get() {
            val serverTime by CacheKey("0001", 0L)
            val appStartTime by CacheKey("0002", 0L)
            val incrementVal = SystemClock.elapsedRealtime()
            return serverTime + incrementVal - appStartTime
        }
        val isShangdi: Boolean
            get() {
                val isShangdiHost by CacheKey("0008", false)
                return isShangdiHost
            }
        /**
         * These are the same ids as isSupportWelderexMallApp minus 8213 and 10034, so this check
         * is true for seven atypeId values.
         */
        val isSupportFloatingMediaPlayView: Boolean
            get() {
                return atypeId == 8033 ||
                        atypeId == 8015 ||
                        atypeId == 8012 ||
                        atypeId == 8014 ||
                        atypeId == 8205 ||
                        atypeId == 8011 ||
                        atypeId == 8027
            }

        /**
         * Authorization holds only while the stored auth time plus a validity period still reaches
         * servertime, and a device MAC or device id has been recorded. Both are read from
         * DbPreference store 1.
         */
        val isEducationalDevicesAuthSuccess: Boolean
            get() {
                val deviceAuthTime by DbPreference(1, "1104", 0L)
                val isDebug by CacheKey("0050", false)
                WelderexLogApi.debug(TAG, "isEducationalDevicesAuthSuccess() isDebug=${isDebug} deviceAuthTime=${deviceAuthTime} servertime=${servertime}")
                // The debug period is 30 days, 2592000000 ms. The release period is two 365-day
                // years, 63072000000 ms. An auth time of 0 fails the check once servertime passes
                // the period.
                val period = (if (isDebug) { // test period
                    1000L * 60 * 60 * 24 * 30
                }else { // release period
                    1000L * 60 * 60 * 24 * 365 * 2
                })
                // Within the period, either identifier being non-empty is enough. If both are
                // empty the result is false, even with a valid time.
                if (deviceAuthTime + period >= servertime) { /*在有效期内*/
                    val deviceAuthMac = DbPreference.getPreference(1, "1102", "")
                    val deviceAuthId = DbPreference.getPreference(1, "1103", "")
                    return deviceAuthMac.isNotEmpty() || deviceAuthId.isNotEmpty()
                }
                return false
            }
        var serverTag : String?
            get() {
                val value by CacheKey("0009", "")
                return value
            }
            set(value) {
                value?.let {
                    CacheKey.put(
                        "0009",
                        it
                    )
                }
            }
        /**
         * Reads -1 while unset, never null, even though the type is nullable. The setter skips
         * null.
         */
        var appLexiconType: Int?
            get() {
                val value by CacheKey("0062", -1)
                return value
            }
            set(value) {
                value?.let {
                    CacheKey.put("0062", it)
                }
            }
        /**
         * The first call stores a random UUID under "00003"; later calls find it non-empty and do
         * not generate another.
         */
        fun getWelderexDeviceUUID(): String {
            val uuid by CacheKey("00003", "")
            if (uuid.isEmpty()) {
                CacheKey.put("00003", UUID.randomUUID().toString())
            }
            return uuid
        }
        /**
         * Looks in CacheKey first and only falls back to DbPreference store 0 when the cache value
         * is empty. If both are empty it logs a warning and returns the empty string, not null.
         */
        val clientId: String?
            get() {
                var value by CacheKey("00000", "")
                if (value.isEmpty()) {
                    val clientId by DbPreference(
                        0,
                        "00000", ""
                    )
                    if (clientId.isEmpty()) {
                        WelderexLogApi.wLog("getClient() failed clientId=${value} isNullOrEmpty!")
                    } else {
                        // Assigning to value goes through the CacheKey delegate's setValue, so the
                        // cache key is filled from the preference store.
                        value = clientId
                    }
                }
                return value
            }
        val atypeId : Int
            get() {
                val value by CacheKey("0004", 0)
                return value
            }
        /**
         * Resolved in three steps: key "0060" if stored, else the default from "00601", else
         * atypeId. Example: with atypeId 8027 and nothing stored this is 8027; after
         * setDefaultGtypeId(5) it is 5; after setGtypeId(7) it is 7.
         */
        val gtypeId : Int
            get() {
                val defaultGtypeId by CacheKey("00601", atypeId)
                val value by CacheKey("0060", defaultGtypeId)
                return value
            }
        /**
         * True only when the Honor ads helper class can be loaded by name and the channel is
         * exactly "honour". A missing class is logged and treated as not installed.
         */
        val isSupportHonorHms: Boolean
            get() {
                var isHonorPluginInstalled = false
                try {
                    Class.forName("com.welderex.plugin.honor.honorads.HonorAdsRequestHelper")
                    isHonorPluginInstalled = true
                } catch (e: ClassNotFoundException) {
                    WelderexLogApi.dLog("[com.welderex.plugin.honor.honorads.HonorAdsRequestHelper] ${e.message}")
                }
                WelderexLogApi.dLog("isSupportHonorHms() isHonorPluginInstalled=${isHonorPluginInstalled} channel=${channel}")
                return isHonorPluginInstalled && "honour" == channel
            }
        /**
         * Requires all four conditions: the HMS class is loadable, the channel is "zhy" or "hwcx",
         * the manufacturer is Huawei or Honor, and senseEnable is true.
         */
        val isSupportHuaweiHms: Boolean
            get() {
                var isHuaweiPluginInstalled = false
                try {
                    Class.forName("com.huawei.hms.jos.JosApps")
                    isHuaweiPluginInstalled = true
                } catch (e: ClassNotFoundException) {
                    WelderexLogApi.dLog("[com.huawei.hms.jos.JosApps] ${e.message}")
                }
                val isHuaweiOs = isHuaweiOs
                // Only atypeId 17001 is gated by the stored flag "00679", which defaults to false.
                // Every other atypeId passes this step.
                val senseEnable = if (17001 == atypeId) {
                    val supportHuaweiPay by CacheKey("00679", false)
                    supportHuaweiPay
                }else {
                    true
                }
                WelderexLogApi.nLog("isHuaweiPluginInstalled=$isHuaweiPluginInstalled" +
                        " isHuaweiOs=$isHuaweiOs senseEnable=$senseEnable")
                return ("zhy" == channel || "hwcx" == channel) && isHuaweiPluginInstalled
                        && isHuaweiOs && senseEnable
            }
        /**
         * An empty value is logged but still returned as "". The setter ignores null.
         */
        var extraOpenId: String?
            get() {
                val value by CacheKey("0039", "")
                if (value.isEmpty()) {
                    WelderexLogApi.dLog("getExtraOpenId() failed extraOpenId=${value} isNullOrEmpty!")
                }
                return value
            }
            set(value) {
                value?.let {
                    CacheKey.put(
                        "0039",
                        it
                    )
                }
            }
        val appOaid: String?
            get() {
                val userType by DbPreference(0, "2001", "")
                return userType
            }
        var webSocketUri: String?
            get() {
                val value by DbPreference(0, "1101", "")
                if (value.isEmpty()) {
                    WelderexLogApi.wLog("getWebSocketUri() failed value=${value} isNullOrEmpty!")
                }
                return value
            }
            set(value) {
                value?.let { DbPreference.savePreference(0, "1101", it) }
            }
        val wxAppId: String
            get() {
                val appWxAppId by DbPreference(1, "1000", "")
                return appWxAppId
            }
        val wxAppSecret: String
            get() {
                val appWxAppSecret by DbPreference(1, "1001", "")
                return appWxAppSecret
            }
        val atypeName: String
            get() {
                val value by CacheKey("0005", "")
                return value
            }
        val lastVersionCode: Long
            get() {
                val lastVersion by CacheKey("0003", 0L)
                return lastVersion
            }
        /**
         * Reads DbPreference first. If that is empty, it falls back to key "102" in the
         * SharedPreferences file named after atypeName, and an empty result is logged and returned
         * as "".
         */
        val userTagData: String?
            get() {
                var value = DbPreference.getPreference(0, "1201", "")
                if (value.isEmpty()) {
                    //初始化数据
                    value = AppBaseApplication.application.getSharedPreferences(atypeName, 0).getString("102", "") ?: ""
                }
                if (value.isEmpty()) {
                    WelderexLogApi.wLog("getUserTagData() failed value=${value} isNullOrEmpty!")
                }
                return value
            }
        /**
         * Getter and setter follow the same pattern as webSocketUri: DbPreference store 0, empty
         * is logged, and null is not written.
         */
        var userPushToken: String?
            get() {
                val value by DbPreference(0, "1202", "")
                if (value.isEmpty()) {
                    WelderexLogApi.wLog("getUserPushToken() failed value=${value} isNullOrEmpty!")
                }
                return value
            }
            set(value) {
                value?.let { DbPreference.savePreference(0, "1202", it) }
            }

        fun getTotalPageDuration(type: Int): Long {
            return UserStatsHelper.getDuration(type)
        }
        fun getTotalPageDurationForDate(type: Int, dateZeroTime: Long): Long {
            return UserStatsHelper.getDurationSince(type, dateZeroTime)
        }
        /**
         * With no types given, this counts type 0. Otherwise all given types are forwarded as a
         * vararg.
         */
        fun getTotalCheckInDays(vararg type: Int): Int {
            if (type.isEmpty()) {
                return UserStatsHelper.getCountByTypes(0)
            }
            return UserStatsHelper.getCountByTypes(*type)
        }
        /**
         * The count is scoped to the currently logged-in user's uid, so it depends on
         * WelderexAppAccountApi's login state.
         */
        fun getContinuousCheckInDays(type: Int = 0): Int {
            return PageDurationDao.countDays(WelderexAppAccountApi.getCurrentLoginUserUid(), type)
        }

        val version: String
            get() {
                return VersionHelper.getVersion()
            }
        val versionCode: Long
            get() {
                return VersionHelper.getVersionCode()
            }
        fun getOtherAppVersion(appPackageName: String?): String? {
            return VersionHelper.getOtherAppVersion(appPackageName)
        }
        fun getOtherAppVersionCode(appPackageName: String?): Long? {
            return VersionHelper.getOtherAppVersionCode(appPackageName)
        }
        /**
         * Server-anchored time in whole seconds as text. Integer division drops the milliseconds,
         * so 1500000060999 becomes "1500000060".
         */
        val ts: String
            get() {
                return (servertime / 1000).toString()
            }
        /**
         * Device wall-clock milliseconds. Unlike servertime, this does not use the stored server
         * anchor.
         */
        val systemTime: Long
            get() {
                return System.currentTimeMillis()
            }
        /**
         * Read from the "UMENG_CHANNEL" manifest meta value. Every channel-based check in this
         * object compares against this value.
         */
        val channel: String?
            get() {
                return AppConfig2.queryMetaValue("UMENG_CHANNEL")
            }
        val deviceMacAddress: String?
            get() {
                return AppConfig2.getDeviceMacAddress()
            }
        val deviceSn: String
            get() {
                return AppConfig2.getDeviceSn()
            }
        val publicIp: String
            get() {
                return NetworkHelper.getPublicIp(AppBaseApplication.application)
            }
        fun getSystemProperties(key: String, defaultValue: String): String? {
            return AppConfig2.getSystemProperties(key, defaultValue)
        }
        val appGrant: String
            get() {
                val value by CacheKey("0006", "")
                if (value.isEmpty()) {
                    WelderexLogApi.wLog("getAppGrant() failed appGrant=${value} isNullOrEmpty!")
                }
                return value
            }

        /**
         * 获取本机时区的日期或时间格式字符串
         * @param milis 时间戳，毫秒值
         * @param pattern 日期格式，例如年月日为 "yyyy-MM-dd"  时分秒"HH:mm:ss"
         *
         * @return 时间戳毫秒值在本机时区对应的日期或时间格式字符串
         */
        fun getDateFormat(milis: Long, pattern: String? = null): String {
            return DateHelper.getDate(milis, pattern)
        }
        /**
         * 获取本机时区的当前日期或时间格式字符串
         * @param pattern 日期格式，例如年月日为 "yyyy-MM-dd"  时分秒"HH:mm:ss"
         */
        fun getDateFormat(pattern: String? = null): String {
            return DateHelper.getDate(pattern)
        }
        /**
         * Uses servertime rather than the device clock, so day boundaries follow the
         * server-anchored time.
         */
        fun getZeroTime(): Long {
            return getZeroTime(servertime)
        }
        fun getZeroTime(timeMillis: Long): Long {
            return DateHelper.getZeroTime(timeMillis)
        }
        /**
         * 秒 换算为时分秒
         * */
        fun secondToTime(time :Int) : String {
            return DateHelper.secondToTime(time)
        }
        /**
         * 秒 换算为带时间点形式的时分秒
         * */
        fun secondToTimePoint(time :Int) : String {
            return DateHelper.secondToTimePoint(time)
        }
        fun compareVersion(version1 : String, version2 : String) : Int {
            return VersionHelper.compareVersion(version1, version2)
        }

        /**
         * Does nothing unless key "0049" is true. When it is true, it starts the ASR engine with
         * atypeId, version, the client id and ts, and it only logs a warning when the client id is
         * null or empty.
         */
        internal fun initRelyOnCidWelderexSdk() {
            val enableAse by CacheKey("0049", false)
            if (enableAse) { // 未配置不进行初始化
                val did = clientId
                if (!did.isNullOrEmpty()) {
                    WelderexAsrTool.initAsrEngine(
                        atypeId.toString(),
                        version, did,
                        ts
                    )
                } else {
                    WelderexLogApi.wLog("${TAG}->initAsrEngine() failed deviceId is null or app hasn't been initialized!")
                }
            }
        }

        /**
         * Stores any non-null value, including an empty one. Only a non-empty value is uploaded
         * through WelderexAppMarketApi.
         */
        fun setAppOaid(value: String?) {
            value?.let {
                DbPreference.savePreference(0, "2001", it)
                if (it.isNotEmpty()) {
                    WelderexAppMarketApi.uploadChannelOaid(it)
                }
            }
        }
        /**
         * Both stores are written before the engine init, because initRelyOnCidWelderexSdk reads
         * clientId. Null is ignored; an empty string is stored, and init then logs a warning
         * instead of starting.
         */
        fun setClientId(value: String?) {
            value?.let {
                CacheKey.put("00000", it)
                DbPreference.savePreference(0, "00000", it)
                initRelyOnCidWelderexSdk()
            }
        }
        /**
         * Non-positive values are ignored, so the anchor is never reset to 0. The timestamp is
         * stored first and then the matching elapsedRealtime, which servertime subtracts.
         */
        fun setServertime(value: Long) {
            if (value > 0) {
                var formatVal = value
                // 秒级时间戳转换为毫秒
                if (formatVal < 20000000000L) {
                    formatVal *= 1000
                }
                CacheKey.put(
                    "0001",
                    formatVal
                )
                CacheKey.put("0002", SystemClock.elapsedRealtime())
            }
        }
        /**
         * The manufacturer is lowercased with Locale.ROOT so the comparison does not depend on the
         * device locale. Both "HUAWEI" and "Honor" match.
         */
        val isHuaweiOs: Boolean
            get() {
                val MANUFACTURER = Build.MANUFACTURER
                WelderexLogApi.debug(TAG,"isHuaweiOs() MANUFACTURER=$MANUFACTURER")
                return MANUFACTURER.lowercase(Locale.ROOT) == "huawei" || MANUFACTURER.lowercase(Locale.ROOT) == "honor"
            }
        val isVivoOs: Boolean
            get() {
                val MANUFACTURER = Build.MANUFACTURER
                WelderexLogApi.debug(TAG,"isVivoOs() MANUFACTURER=$MANUFACTURER")
                return MANUFACTURER.lowercase(Locale.ROOT) == "vivo" || MANUFACTURER.lowercase(Locale.ROOT) == "iqoo" || MANUFACTURER.lowercase(
                    Locale.ROOT
                ) == "nex"
            }
        /**
         * All four must hold: a non-empty vivo app id in the meta data, the channel "vivo", a
         * loadable VivoUnionSDK class with the "com.vivo.sdkplugin" package installed, and a vivo,
         * iqoo or nex manufacturer.
         */
        val isSupportVivoHms: Boolean
            get() {
                val isSupportMeta =
                    !getMetaValueData("com.vivo.unionsdk.open.appid").isNullOrEmpty()
                val isSupportUmeng = "vivo" == channel
                var isVivoSdkInstalled = false
                try {
                    Class.forName("com.vivo.unionsdk.open.VivoUnionSDK")
                    // The installed-package check runs only after the class lookup succeeds. A
                    // missing class skips it and leaves the flag false.
                    isVivoSdkInstalled =
                        WelderexAppMarketApi.isOtherAppInstalled("com.vivo.sdkplugin")
                } catch (e: ClassNotFoundException) {
                    WelderexLogApi.dLog("[com.vivo.unionsdk.open.VivoUnionSDK] ${e.message}")
                }
                val isVivoOs = isVivoOs
                WelderexLogApi.dLog("isSupportVivoPay=${isSupportMeta && isSupportUmeng} isVivoPluginInstalled=${isVivoSdkInstalled} isVivoOs=${isVivoOs}")
                return isSupportMeta && isSupportUmeng && isVivoSdkInstalled && isVivoOs
            }
        /**
         * Reports true only when the Tencent SDK class can be loaded by name.
         */
        fun isSupportQQ(): Boolean {
            try {
                Class.forName("com.tencent.tauth.Tencent")
            } catch (e: ClassNotFoundException) {
                WelderexLogApi.dLog("[com.tencent.tauth.Tencent] ${e.message}")
                return false
            }
            return true
        }
        fun getMetaValueData(metaDataKey: String): String? {
            return AppConfig2.queryMetaValue(metaDataKey)
        }
        /**
         * Stores the value, then queues uploadUserLabel through WelderexAppThreadApi.executeTask.
         * Null is neither stored nor uploaded.
         */
        fun setUserTagData(value: String?) {
            value?.let {
                DbPreference.savePreference(0, "1201", it)
                WelderexAppThreadApi.executeTask {
                    WelderexAppRequestApi.uploadUserLabel()
                }
            }
        }

        /**
         * Writes the middle fallback of gtypeId without any range check, so 0 or negative values
         * are stored too.
         */
        fun setDefaultGtypeId(value : Int) {
            WelderexLogApi.uLog("[app] setDefaultGtypeId() gtypeId=$value")
            CacheKey.put("00601", value)
        }
        /**
         * Only positive values are stored. setGtypeId(0) is logged but leaves the current gtypeId
         * as it was.
         */
        fun setGtypeId(value : Int) {
            WelderexLogApi.uLog("[app] update gtypeId=$value")
            if (value > 0) {
                CacheKey.put("0060", value)
            }
        }

        /**
         * Matches three fixed channel names exactly. A null channel gives false.
         */
        fun isEducationalDevices() : Boolean {
            return "cdsp" == channel || "moaansmart" == channel || "kyd" == channel
        }
        /**
         * 验证是否为商城订单
         * @param orderId 订单ID
         */
        fun isWelderexMallOrder(orderId: String?) : Boolean{
            // An id starting with "11", such as "11203", is a mall order. Null or any other prefix
            // gives false.
            return orderId?.startsWith("11") ?: false
        }
        val isLimitedTimeDiscountSupported: Boolean
            get() {
                // Only atypeId 8027 is restricted. Every other atypeId always reports true.
                if (atypeId == 8027) {
                    val permanent: String = WelderexAppAuthApi.getUserPaymentUnlimitedCert()
                    val oi: AppOrderInfo? = WelderexAppAuthApi.getOrderInfo(WelderexAppEnvApi.appMembershipGrant)
                    // For 8027 the discount applies only while no unlimited certificate is stored,
                    // and the membership order is missing, not authorized, or has a non-zero ettl.
                    return (!WelderexAppAuthApi.isAuthorize(oi, false) || oi == null || oi.ettl != 0L) && permanent
                        .isEmpty()
                }
                return true
            }

        /**
         * Takes the text after the last '.', or the whole string if there is no '.', parses it as
         * an Int, and shifts it right by 8 bits. Example: "a.b.5122" gives 5122 shr 8 = "20". Null
         * input or a non-numeric tail returns null.
         */
        fun resolveDtypeByProductId(productId: String?): String? {
            try {
                productId?.let {
                    val itemId = productId.substring(productId.lastIndexOf(".")+1)
                    val itemType = itemId.toIntOrNull()
                    itemType?.let {
                        val dtypeId = itemType shr 8
                        return dtypeId.toString()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.wLog("${TAG}->resolveDtypeByProductId() failed productId=${productId}")
            }
            return null
        }
        /**
         * Writes each pair in both directions in store 0: "1206_<dtype>" to grant and
         * "1207_<grant>" to dtype. Example: {"20" to "g1"} stores 1206_20=g1 and 1207_g1=20. An
         * empty map writes nothing.
         */
        fun initDtypeGrantMap(dtypeGrantMap : Map<String, String>){
            if (dtypeGrantMap.isEmpty()) {
                return
            }
            val maps = dtypeGrantMap.mapKeys { "1206_${it.key}" }
            DbPreference.saveAllPreferences(0, maps)
            val newMap = LinkedHashMap<String, String>()
            // If two dtypes share a grant, the later entry in the map's iteration order overwrites
            // the "1207_" key.
            dtypeGrantMap.forEach{ (k, v) ->
                newMap["1207_$v"] = k
            }
            DbPreference.saveAllPreferences(0, newMap)
        }
            /**
             * A single-pair form of the same two-way write. It writes nothing if either side is
             * null or empty, so the two directions are never stored half-way.
             */
            fun initDtypeGrantMap(dtype: String?, grant: String?) {
                if (dtype.isNullOrEmpty() || grant.isNullOrEmpty()) {
                    return
                }
                val maps = mapOf("1206_$dtype" to grant, "1207_$grant" to dtype)
                DbPreference.saveAllPreferences(0, maps)
            }
            /**
             * An unset or empty mapping is returned as null rather than "".
             */
            fun getDtypeByGrant(grant : String) : String? {
                val dtype by DbPreference(0, "1207_$grant", "")
                if (dtype.isEmpty()) {
                    return null
                }
                return dtype
            }
            fun getGrantByDtype(dtype : String) : String? {
                val grant by DbPreference(0, "1206_$dtype", "")
                if (grant.isEmpty()) {
                    return null
                }
                return grant
            }
            /**
             * Looks up the grant mapped to the current gtypeId as a dtype key. If none is mapped,
             * it falls back to appGrant, which may itself be "".
             */
            val appMembershipGrant: String
                get() = getGrantByDtype(gtypeId.toString()) ?: appGrant //通过gtypeId获取当前默认
        /**
         * Reports false until doAgreeWelderexProtocol has stored the flag.
         */
        fun isAgreeWelderexProtocol(): Boolean {
            return AppBaseApplication.application.getSharedPreferences("100000", 0)?.getBoolean("100001", false) ?: true
        }
        fun doAgreeWelderexProtocol() {
            // apply() writes asynchronously, but the in-memory SharedPreferences value is updated
            // at once, so a following isAgreeWelderexProtocol call already sees true.
            val edit = AppBaseApplication.application.getSharedPreferences("100000", 0).edit()
            edit.putBoolean("100001", true)
            edit.apply()
        }
        /**
         * Applies only on educational-device channels. The app name comes from atypeName, or else
         * from the package name, and is then checked against the bundled whitelist array.
         */
        fun isEducationalDevicesFreeApp() : Boolean {
            if (!isEducationalDevices()) return false
            // 未配置 atypeName 时从包名末段解析
            val appName = if (atypeName.isNullOrEmpty()) {
                try {
                    // Keeps the last package segment and cuts at its last '_'. For example,
                    // "com.x.demo_app_cdsp" gives "demo_app". A failure logs the exception and
                    // yields null, which is not in the whitelist.
                    var packageName = AppBaseApplication.application.packageName
                    packageName = packageName.substring(packageName.lastIndexOf(".") + 1)
                    if (packageName.contains("_")) {
                        packageName.substring(0, packageName.lastIndexOf("_"))
                    } else packageName
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                    null
                }
            } else atypeName
            return educationalDevicesCdspWhitelistAppArray?.contains(appName) ?: false
        }
        /**
         * Loaded once on first use. If the resource lookup throws, null is cached and every later
         * whitelist check returns false.
         */
        private val educationalDevicesCdspWhitelistAppArray: Array<String>? by lazy {
            try {
                AppBaseApplication.application.resources.getStringArray(R.array.educational_devices_cdsp_whitelist_app_array)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }
        /**
         * Same lazy pattern as the whitelist: one resource read, with null cached on failure. This
         * one is visible only within the module.
         */
        internal val cdspSystemPartDataAppArray: Array<String>? by lazy {
            try {
                AppBaseApplication.application.resources.getStringArray(R.array.cdsp_system_part_data_app_array)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }
        internal val cdspProductPartDataAppArray: Array<String>? by lazy {
            try {
                AppBaseApplication.application.resources.getStringArray(R.array.cdsp_product_part_data_app_array)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }
    }

}
