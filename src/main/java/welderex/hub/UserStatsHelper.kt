/*
 * Forwards each statistics call to PageDurationDao with the uid of the user logged in at call
 * time, so reads, writes and resets apply to that account only.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi

/**
 * 用户应用内行为统计
 */
class UserStatsHelper {
    companion object {

        fun recordDuration(pageId: Int, duration: Long) {
            PageDurationDao.addDuration(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                pageId,
                duration
            )
        }

        fun getCount(type: Int): Int {
            return PageDurationDao.countDays(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                type
            )
        }


        fun getTotalTime(): Long {
            return PageDurationDao.getLatestZeroTime(
                WelderexAppAccountApi.getCurrentLoginUserUid()
            )
        }

        /**
         * The vararg array is spread back into the DAO's vararg; a call with no arguments passes
         * no types.
         */
        fun getCountByTypes(vararg type: Int): Int {
            return PageDurationDao.countDistinctDays(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                *type
            )
        }

        fun getDuration(type: Int): Long {
            return PageDurationDao.getTotalDuration(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                type
            )
        }

        fun getDurationSince(type: Int, dateZeroTime: Long): Long {
            return PageDurationDao.getDurationOnDate(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                type,
                dateZeroTime
            )
        }

        /**
         * Only the current uid's records are reset.
         */
        fun clearStats() {
            PageDurationDao.resetUserRecords(
                WelderexAppAccountApi.getCurrentLoginUserUid()
            )
        }
    }
}
