package com.welderex.framework.learning

import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLearningApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** F16: learning records and check-in days after the framework's start, and their sync data both ways. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class LearningRecordTest {
    @Test
    fun recordsCheckInAndSyncRoundTrip() {
        val server = StandInHost.start()
        try {
            StandInHost.initFramework()
        } finally {
            StandInHost.stop(server)
        }
        val api = WelderexAppLearningApi
        assertFalse(api.hasBeenLearned("17", "1", "w1"))
        api.addLearningRecord("17", "1", "w1", "0", "known")
        assertTrue(api.hasBeenLearned("17", "1", "w1"))
        assertTrue(api.hasBeenLearned("17", "1", "w1", true))
        assertFalse(api.hasBeenLearned("17", "1", "w2"))

        assertFalse(api.isTodayCheckIn())
        api.addLearningCheckInRecord()
        api.addLearningCheckInRecord()
        assertTrue(api.isTodayCheckIn())
        assertEquals(1, api.getLearningCheckInDays())

        // local changes go out keyed type_gid_zeroTime_uwid_status with "modifyTime|content"
        val zero = (WelderexAppEnvApi.getZeroTime() / 1000).toString()
        val out = api.getLearningDataForSync("learn")
        assertTrue(out.getString("1_17_${zero}_w1_0").endsWith("|known"))

        // the server's answer replaces the local state: one record removed, one added, version kept
        api.handlerLearningDataSyncData(JSONObject()
            .put("1_17_${zero}_w1_0", "5|")
            .put("1_18_${zero}_w9_0", "6|seen")
            .put("_ver", "7|v2"), "learn")
        assertFalse(api.hasBeenLearned("17", "1", "w1"))
        assertTrue(api.hasBeenLearned("18", "1", "w9"))
        val after = api.getLearningDataForSync("learn")
        assertFalse(after.has("1_18_${zero}_w9_0"))
        assertTrue(after.getString("_ver").endsWith("|v2"))

        // a deleted record is sent with an empty content and no longer counts as learned
        api.deleteLearningRecord("18", "1", "w9")
        assertFalse(api.hasBeenLearned("18", "1", "w9"))
        assertTrue(api.getLearningDataForSync("learn").getString("1_18_${zero}_w9_0").endsWith("|"))
    }
}
