/*
 * Decides whether the logged-in user holds a valid grant, using the record that GrantRepository
 * finds for a grant id and the current login uid. A record passes when its cert is non-empty, its
 * ettl (experience-period end, in seconds) has not passed when eperiod is true, and its expire is
 * later than the server time in seconds. The educational-devices flags can override a failed
 * check. Two grant ids fall back to a successor id when they fail, both in the authorization
 * checks and in the order lookups. The remaining methods store per-user payment and membership
 * values in DbPreference under a fixed prefix joined to the current uid, so a getter reads back
 * only what the matching setter wrote for the same user.
 */
package com.welderex.framework.api

import android.text.TextUtils
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.log.api.WelderexLogApi
import welderex.hub.DbPreference
import welderex.hub.GrantRepository
import welderex.hub.listToJson
import welderex.hub.parseIntList

@Suppress("unused", "any")
class WelderexAppAuthApi {
    companion object {

        /**
         * Example with containsPeriod true: cert "x", eperiod true, ettl 100 and now 200 fails;
         * the same record with eperiod false passes the cert step. A missing record fails before
         * any timing test.
         */
        fun isAuthorize(grant: String?, containsPeriod: Boolean = true): Boolean {
            if (grant.isNullOrEmpty()) {
                WelderexLogApi.wLog("isAuthorize() failed grant is null")
                return false
            }
            val m = GrantRepository.findGrant(grant, WelderexAppAccountApi.getCurrentLoginUserUid())
            val now = WelderexAppEnvApi.servertime / 1000
            var isCertValid = when {
                m == null -> false
                // legacy grant no eperiod
                containsPeriod.not() -> m.cert.isNullOrEmpty().not() && (m.eperiod != true)
                // invalid when cert is empty or its eperiod has expired
                else -> (TextUtils.isEmpty(m.cert) || ((m.eperiod == true) && (m.ettl < now))).not()
            }
            // Even a valid cert is rejected unless expire lies strictly in the future; a missing
            // record counts as expire 0, so this log only fires when the cert test already passed.
            if (isCertValid && ((m?.expire ?: 0L) > now).not()) {
                WelderexLogApi.wLog("isAuthorize() grant=$grant containsPeriod=$containsPeriod expire=${m?.expire} serverTime=$now isCertValid is false")
                isCertValid = false
            }
            // The educational-devices override lets an unlicensed grant pass, and it is tested
            // before any fallback.
            var ok = isCertValid || (WelderexAppEnvApi.isEducationalDevicesFreeApp() && WelderexAppEnvApi.isEducationalDevicesAuthSuccess)
            if (ok.not()) {
                // Only these two ids fall back, and only when they fail on their own. The
                // successor ids have no fallback themselves, so the recursion stops after one
                // level.
                if (grant == "5378048") {
                    WelderexLogApi.nLog("isAuthorize() grant bridge [21008->21137]")
                    ok = isAuthorize("5411072", containsPeriod)
                } else if (grant == "2100480") {
                    WelderexLogApi.nLog("isAuthorize() grant bridge 8205 [v2->v3]")
                    ok = isAuthorize("2100481", containsPeriod)
                }
            }

            WelderexLogApi.dLog("isAuthorize() grant=$grant containsPeriod=$containsPeriod isAuthorize=$ok")
            return ok
        }

        /**
         * Applies the same cert, ettl and expire rules to a record the caller already holds,
         * without the id fallback. The debug log shows only the cert result, so it can read false
         * while the educational override makes the call return true.
         */
        fun isAuthorize(orderInfo: AppOrderInfo?, containsPeriod: Boolean = true): Boolean {
            if (orderInfo == null) {
                WelderexLogApi.wLog("isAuthorize() failed orderInfo is null")
                return false
            }
            val now = WelderexAppEnvApi.servertime / 1000
            var isCertValid = when {
                // legacy grant no eperiod
                containsPeriod.not() -> orderInfo.cert.isNullOrEmpty().not() && (orderInfo.eperiod != true)
                // invalid when cert is empty or its eperiod has expired
                else -> (TextUtils.isEmpty(orderInfo.cert) || ((orderInfo.eperiod == true) && (orderInfo.ettl < now))).not()
            }
            if (isCertValid && (orderInfo.expire > now).not()) {
                WelderexLogApi.wLog("isAuthorize() grant=${orderInfo.grant} containsPeriod=$containsPeriod expire=${orderInfo.expire} serverTime=$now isCertValid is false")
                isCertValid = false
            }
            WelderexLogApi.dLog("isAuthorize() grant=${orderInfo.grant} containsPeriod=$containsPeriod isAuthorize=$isCertValid")
            return isCertValid || (WelderexAppEnvApi.isEducationalDevicesFreeApp() && WelderexAppEnvApi.isEducationalDevicesAuthSuccess)
        }


        @Deprecated(message = "Method getAuthorizeStatus() Not Recommended!", replaceWith = ReplaceWith("nothing"))
        fun getAuthorizeStatus(grant: String): Pair<Int, Long?> {
            // No record, or an empty cert with eperiod true (the inner when yields null), falls
            // through to Pair(0, null).
            return GrantRepository.findGrant(grant, WelderexAppAccountApi.getCurrentLoginUserUid())?.let {
                if (it.cert.isNullOrEmpty()) {
                    when (it.eperiod) {
                        false -> Pair(5, it.ettl) // cert is empty && eperiod is false
                        null -> { // legacy grant no eperiod, no expire
                            if (it.ettl > 0) {
                                Pair(3, it.ettl)  // cert is empty && ettl is valid
                            } else {
                                Pair(0, it.ettl) // cert is empty && ettl is not valid
                            }
                        }
                        else -> null
                    }
                } else {
                    when (it.eperiod) {
                        true -> Pair(4, it.ettl) // cert not empty && eperiod is true period is valid
                        false, null -> { // cert not empty && eperiod is not true
                            if (it.ettl > 0) {
                                Pair(2, it.ettl)  // cert not empty && ettl is valid
                            } else {
                                Pair(1, null) // cert not empty && no ettl, forever valid
                            }
                        }
                    }
                }
            } ?: Pair(0, null)
        }

        /**
         * Looks the grant up with a null uid, unlike getOrderInfo. isAuthorize returns false for a
         * missing record, so a missing record still reaches the fallback branches. A failing
         * record that has no fallback is returned anyway, so null means only that nothing was
         * found.
         */
        fun getLastOrderInfo(grant: String): AppOrderInfo? {
            return GrantRepository.findGrant(grant, null).let {
                when {
                    isAuthorize(it, true) -> {
                        it
                    }
                    (grant == "5378048") -> {
                        WelderexLogApi.nLog("getLastOrderInfo() grant bridge [21008->21137]")
                        // The successor record is returned whether or not it is authorized itself.
                        GrantRepository.findGrant("5411072", null)
                    }
                    (grant == "2100480") -> {
                        WelderexLogApi.nLog("getLastOrderInfo() grant bridge 8205 [v2->v3]")
                        GrantRepository.findGrant("2100481", null)
                    }
                    else -> {
                        it
                    }
                }
            }
        }

        /**
         * Same lookup and fallback as getLastOrderInfo, but scoped to the current login uid; the
         * uid is read again for the fallback query.
         */
        fun getOrderInfo(grant: String?): AppOrderInfo? {
            return GrantRepository.findGrant(grant, WelderexAppAccountApi.getCurrentLoginUserUid()).let {
                when {
                    isAuthorize(it, true) -> {
                        it
                    }
                    (grant == "5378048") -> {
                        WelderexLogApi.nLog("getOrderInfo() grant bridge [21008->21137]")
                        GrantRepository.findGrant("5411072", WelderexAppAccountApi.getCurrentLoginUserUid())
                    }
                    (grant == "2100480") -> {
                        WelderexLogApi.nLog("getOrderInfo() grant bridge 8205 [v2->v3]")
                        GrantRepository.findGrant("2100481", WelderexAppAccountApi.getCurrentLoginUserUid())
                    }
                    else -> {
                        it
                    }
                }
            }
        }

        /**
         * Lists across all users, whereas getUserOrderGrants restricts the list to the current
         * login uid.
         */
        fun getAllUserOrderGrants(containsExpired: Boolean): List<String> =
            GrantRepository.listUids(containsExpired)

        fun getUserOrderGrants(containsExpired: Boolean): List<String> = GrantRepository.listGrantedUids(WelderexAppAccountApi.getCurrentLoginUserUid(), containsExpired)

        /**
         * isAuthorize("5378048") can only pass here through its own record, because its fallback
         * to "5411072" is already ruled out by the first test. When the educational override is
         * active both checks pass, so the result is false.
         */
        fun isHanfenSupportOxfordDictionary(): Boolean = !isAuthorize("5411072") && // new oxford dictionary
            isAuthorize("5378048") // old oxford dictionary

        fun isUserPaymentSigned(): Boolean {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            // The value is read when signStatus is accessed on the next line; any stored value
            // other than 1 counts as unsigned.
            val signStatus: Int by DbPreference(0, "1209_$uid", 0)
            return (signStatus == 1)
        }

        /**
         * Shared by the experience-period helpers below, so they also follow the id fallback and
         * may report on the successor record.
         */
        fun getOrderInfo(grant: String, uid: String): AppOrderInfo? {
            return GrantRepository.findGrant(grant, uid).let {
                when {
                    isAuthorize(it, true) -> {
                        it
                    }
                    (grant == "5378048") -> {
                        WelderexLogApi.nLog("getOrderInfo() grant bridge [21008->21137]")
                        GrantRepository.findGrant("5411072", uid)
                    }
                    (grant == "2100480") -> {
                        WelderexLogApi.nLog("getOrderInfo() grant bridge 8205 [v2->v3]")
                        GrantRepository.findGrant("2100481", uid)
                    }
                    else -> {
                        it
                    }
                }
            }
        }

        /**
         * Counts calendar days, both ends included, from the day the record was created to the day
         * ettl falls on. Both values are seconds and are turned into day-start milliseconds. For
         * example, zero times one day apart give 1 + 1 = 2, and the same day gives 1.
         */
        fun getExperiencePeriodAllDays(grant: String?): Int {
            if (grant.isNullOrEmpty()) {
                return 0
            }

            val nOrderInfo = getOrderInfo(grant, WelderexAppAccountApi.getCurrentLoginUserUid())
            if (nOrderInfo != null) {
                if (nOrderInfo.cert.isNullOrEmpty().not()) {
                    // This condition amounts to eperiod being non-null; records with a null
                    // eperiod always yield 0.
                    if (nOrderInfo.eperiod == true || nOrderInfo.eperiod == false) { // cert contains eperiod, eperiod == true or false
                        if (nOrderInfo.created.isNullOrEmpty().not()) { // eperiod created timestamp valid
                            if (nOrderInfo.ettl > 0) { // experience days end timestamp valid
                                val pStart = WelderexAppEnvApi.getZeroTime(nOrderInfo.ettl * 1000L)
                                // created is a String; toLong throws NumberFormatException if it
                                // is not numeric.
                                val pEnd = WelderexAppEnvApi.getZeroTime(nOrderInfo.created!!.toLong() * 1000L)
                                val remainder = pStart - pEnd

                                // If ettl falls on a day before created, the difference is
                                // negative and 0 is returned rather than a negative count.
                                return if (remainder >= 0) 1 + (remainder / (24 * 60 * 60 * 1000)).toInt() else 0
                            }
                        }
                    }
                }
            }

            return 0
        }

        /**
         * Counts days from today's day start to the ettl day, both included. An ettl that falls
         * later today gives 1, and one that fell yesterday gives 0.
         */
        fun getExperiencePeriodRemainingDays(grant: String?): Int {
            if (grant.isNullOrEmpty()) {
                return 0
            }

            val nOrderInfo = getOrderInfo(grant, WelderexAppAccountApi.getCurrentLoginUserUid())
            if (nOrderInfo != null) {
                if (nOrderInfo.cert.isNullOrEmpty().not()) {
                    if (nOrderInfo.eperiod == true || nOrderInfo.eperiod == false) { // cert contains eperiod, eperiod == true or false
                        if (nOrderInfo.ettl > 0) { // experience days end timestamp valid
                            val pStart = WelderexAppEnvApi.getZeroTime(nOrderInfo.ettl * 1000L)
                            val pEnd = WelderexAppEnvApi.getZeroTime()
                            val remainder = pStart - pEnd

                            return if (remainder >= 0) 1 + (remainder / (24 * 60 * 60 * 1000)).toInt() else 0
                        }
                    }
                }
            }

            return 0
        }

        /**
         * Unlike the day counts, this uses the raw server time in seconds with no rounding to day
         * starts. Once ettl has passed the result is clamped to 0.
         */
        fun getExperiencePeriodRemainingSeconds(grant: String?): Long {
            if (grant.isNullOrEmpty()) {
                return 0
            }

            val nOrderInfo = getOrderInfo(grant, WelderexAppAccountApi.getCurrentLoginUserUid())
            if (nOrderInfo != null) {
                if (nOrderInfo.cert.isNullOrEmpty().not()) {
                    if (nOrderInfo.eperiod == true || nOrderInfo.eperiod == false) { // cert contains eperiod, eperiod == true or false
                        if (nOrderInfo.ettl > 0) { // experience days end timestamp valid
                            val pStart = nOrderInfo.ettl
                            val pEnd = WelderexAppEnvApi.servertime / 1000L
                            val remainder = pStart - pEnd

                            return if (remainder >= 0) remainder else 0
                        }
                    }
                }
            }

            return 0
        }

        fun getUserPaymentSignedType(): Int {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val signType: Int by DbPreference(0, "12091_$uid", 0)
            return signType
        }

        fun setUserPaymentSignStatus(signStatus: Int) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1209_$uid", signStatus)
        }

        fun setUserPaymentSignType(signType: Int) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "12091_$uid", signType)
        }

        fun getUserPaymentUpcouponCert(): String {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val upcouponCert: String by DbPreference(0, "1210_$uid", "")
            return upcouponCert
        }

        fun setUserPaymentUpcouponCert(upcouponCert: String) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1210_$uid", upcouponCert)
        }

        fun getUserPaymentUnlimitedCert(): String {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val upcouponCert: String by DbPreference(0, "1211_$uid", "")
            return upcouponCert
        }

        fun setUserPaymentUnlimitedCert(unlimitedCert: String) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1211_$uid", unlimitedCert)
        }

        /**
         * An empty stored string, which the setter writes for a null map or a failed
         * serialization, comes back as null rather than an empty map.
         */
        fun getUserLegacyDictionaryAuth(): Map<String, String>? {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val upcouponCertList: String by DbPreference(0, "1212_$uid", "")
            if (upcouponCertList.isNotEmpty()) {
                return WelderexAppJsonApi.fromJsonMap<String, String>(upcouponCertList)
            }
            return null
        }

        fun setUserLegacyDictionaryAuth(map: Map<String, String>?) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1212_$uid", WelderexAppJsonApi.toJson(map) ?: "")
        }

        fun getUserUnlimitedCertLastTs(): String {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val upcouponCert: String by DbPreference(0, "1213_$uid", "")
            return upcouponCert
        }

        fun setUserUnlimitedCertLastTs(upcouponCert: String) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1213_$uid", upcouponCert)
        }

        fun isOneYearMembershipFromBookScan(): Boolean {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val isOneYearMembershipFromBookScan: Boolean by DbPreference(0, "1214_$uid", false)
            return isOneYearMembershipFromBookScan
        }

        fun setOneYearMembershipFromBookScan(value: Boolean) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1214_$uid", value)
        }

        /**
         * An empty stored value, which the setter writes for a null list, is handed to
         * parseIntList.
         */
        fun getLimitedPurchaseQuantityList(): List<Int> {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            val quantityJson: String by DbPreference(0, "1215_$uid", "")
            return quantityJson.parseIntList()
        }

        fun setLimitedPurchaseQuantityList(list: List<Int>?) {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            DbPreference.savePreference(0, "1215_$uid", list?.listToJson() ?: "")
        }

        /**
         * Clears only GrantRepository; the per-user DbPreference values written above stay in
         * place.
         */
        fun deleteOrderInfo() {
            GrantRepository.clearGrants()
        }
    }
}
