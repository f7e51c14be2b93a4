package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi

/**
 * 用户应用内行为统计
 */
class UserStatsHelper {
    companion object {

        /**
         * Every call here is scoped to the current login user's uid, so stats written under one
         * account are not read or cleared under another.
         */
        fun recordDuration(pageId: Int, duration: Long) {
            PageDurationDao.recordDuration(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                pageId,
                duration
            )
        }

        fun getCount(type: Int): Int {
            return PageDurationDao.getCount(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                type
            )
        }


        fun getTotalTime(): Long {
            return PageDurationDao.getTotalTime(
                WelderexAppAccountApi.getCurrentLoginUserUid()
            )
        }

        /**
         * Forwards all given types to the DAO in one call.
         */
        fun getCountByTypes(vararg type: Int): Int {
            return PageDurationDao.getCountByTypes(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                *type
            )
        }

        fun getDuration(type: Int): Long {
            return PageDurationDao.getDuration(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                type
            )
        }

        fun getDurationSince(type: Int, dateZeroTime: Long): Long {
            return PageDurationDao.getDurationSince(
                WelderexAppAccountApi.getCurrentLoginUserUid(),
                type,
                dateZeroTime
            )
        }

        /**
         * Clears only the current user's records.
         */
        fun clearStats() {
            PageDurationDao.clearStats(
                WelderexAppAccountApi.getCurrentLoginUserUid()
            )
        }
    }
}
