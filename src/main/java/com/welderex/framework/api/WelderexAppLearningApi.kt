/*
 * Keeps per-user check-in camp state and learning records for the logged-in account, and reaches
 * an exam view model through reflection. Camp register info and the group QR address are stored in
 * DbPreference entries whose keys join a fixed prefix to the current login uid, so a different
 * user reads different data. Learning record and check-in calls pass straight to
 * LearningRecordStore, and the record writes are serialized on the companion lock. The exam
 * helpers look up a class by name at call time and fall back to null or false when that fails.
 */
package com.welderex.framework.api

import com.welderex.log.api.WelderexLogApi
import welderex.hub.DbPreference
import welderex.hub.LearningRecordStore
import welderex.hub.isJsonLike
import welderex.hub.parseJsonObject
import org.json.JSONObject

class WelderexAppLearningApi {
    companion object {
        fun getTAG() = tag
        /**
         * Lazily set to the class's simple name and used as the log tag when a reflective call
         * fails.
         */
        private val tag by lazy { WelderexAppLearningApi::class.simpleName }

        // 获取被纳入打卡群的群二维码地址
        fun getCheckInCampQwUrl(): String {
            val qwUrl by DbPreference(0, "1217_" + WelderexAppAccountApi.getCurrentLoginUserUid(), "")
            return qwUrl
        }

        // 保存被纳入打卡群的群注册信息
        fun setCheckInCampRegisterInfo(info: JSONObject?) {
            // A null info is written as an empty string under the same uid-scoped key that
            // getCheckInCampRegisterInfo reads.
            DbPreference.savePreference(0, "1216_" + WelderexAppAccountApi.getCurrentLoginUserUid(), info?.toString( )?: "")
        }

        // 直接获取被纳入打卡群的群注册信息
        fun getCheckInCampRegisterInfo(): JSONObject? {
            val registerInfo by DbPreference(0, "1216_" + WelderexAppAccountApi.getCurrentLoginUserUid(), "")
            // The stored text is parsed only when isJsonLike accepts it; anything else returns
            // null without a parse attempt.
            return if(registerInfo.isJsonLike()) registerInfo.parseJsonObject() else null
        }

        // 当前用户是否有效打卡成员
        fun isCheckInCampRegisterActive(): Boolean {
            val curT = WelderexAppEnvApi.servertime/1000
            val lasted = getCheckInCampRegisterInfo()?.optLong("lasted")?: 0L
            // Active only while server time divided by 1000 is strictly below the stored lasted
            // value. Missing info or a missing field gives lasted 0, so curT 500 with no info
            // returns false. When curT equals lasted, the result is also false.
            return (curT < lasted)
        }

        @Synchronized fun addLearningRecord(gid: String, type: String, uwid: String, progress: String? = "0", outcome: String? = "0") {
            LearningRecordStore.addLearningRecord(gid, type, uwid, progress, outcome)
        }

        fun hasBeenLearned(gid: String, type: String, uwid: String, isToday: Boolean? = null): Boolean {
            return LearningRecordStore.hasLearningRecord(gid, type, uwid, isToday)
        }

        /**
         * Forwards to LearningRecordStore.updateRecord with the given progress, which defaults to
         * "0".
         */
        @Synchronized fun deleteLearningRecord(gid: String, type: String, uwid: String, progress: String? = "0") {
            return LearningRecordStore.updateRecord(gid, type, uwid, progress)
        }

        @Synchronized fun deleteLearningRecordWithType(type: String) {
            return LearningRecordStore.markTypeDeleted(type)
        }

        fun addLearningCheckInRecord() {
            LearningRecordStore.addCheckInRecord()
        }

        fun isTodayCheckIn(): Boolean {
            return LearningRecordStore.hasTodayRecord()
        }

        fun getLearningCheckInDays(startDate: Long? = null, endDate: Long? = null): Int {
            return LearningRecordStore.countDays(startDate, endDate)
        }

        /**
         * Both sync methods scope the data to the login uid read at call time.
         */
        fun getLearningDataForSync(dataTag: String): JSONObject {
            return LearningRecordStore.buildSyncData(WelderexAppAccountApi.getCurrentLoginUserUid(), dataTag)
        }

        fun handlerLearningDataSyncData(sdata: JSONObject, dataTag: String) {
            LearningRecordStore.syncFromServer(WelderexAppAccountApi.getCurrentLoginUserUid(), sdata, dataTag)
        }

        // 清空用户用于打卡群考试的数据
        fun clearUserCheckinCampReviewData() {
            WelderexLogApi.dLog("clearUserCheckinCampReviewData()")
            try {
                // Looks the class up by name at call time and invokes a static no-argument method
                // with a null receiver. Any lookup or invocation failure is caught and logged, so
                // the call simply returns.
                Class.forName("cn.telleto.android.digitize.module.exam.vm.ExamIndexViewModel")
                        .getMethod("clearUserCheckinCampReviewData")
                        .invoke(null)
            } catch (e: Exception) {
                WelderexLogApi.exception(getTAG(), e)
            }
        }

        // 获取用户的用于打卡群的考试进展情况
        fun getUserCheckinCampProgress(): String? {
            WelderexLogApi.dLog("getUserCheckinCampProgress()")
            try {
                val result = Class.forName("cn.telleto.android.digitize.module.exam.vm.ExamIndexViewModel")
                        .getMethod("getUserCheckinCampProgress")
                        .invoke(null)
                // A result that is not a String, including null, yields null.
                return result as? String
            } catch (e: Exception) {
                WelderexLogApi.exception(getTAG(), e)
            }
            return null
        }

        // 当前的用户是否已掌握打卡群的新词
        fun isCheckinCampNewWordsLearned(): Boolean {
            WelderexLogApi.dLog("isCheckinCampNewWordsLearned()")
            try {
                val result = Class.forName("cn.telleto.android.digitize.module.exam.vm.ExamIndexViewModel")
                        .getMethod("isCheckinCampNewWordsLearned")
                        .invoke(null)
                // A non-Boolean or null result counts as false, the same as a failed call.
                return (result as? Boolean) ?: false
            } catch (e: Exception) {
                WelderexLogApi.exception(getTAG(), e)
            }
            return false
        }
    }
}
