/*
 * Tests licence decisions built from the orders the local server returns to
 * WelderexAppRequestApi.auth. setUp starts the server and the framework, so the start-up worker
 * has already fetched once before a test adds orders. auth must then be called again so the new
 * orders are fetched and stored before isAuthorize can see them. All times are Unix seconds.
 */
package com.welderex.framework

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppRequestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

/** F3: licence checks answer from the orders the grant server lists and the app stores; unpaid by default. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class LicenceCheckTest {
    private lateinit var server: StandInServer
    /**
     * This is a getter, so each use reads the clock afresh, in the seconds that addOrder's end
     * times use.
     */
    private val now get() = System.currentTimeMillis() / 1000
    private val day = 24 * 60 * 60L

    @Before
    fun setUp() {
        server = StandInHost.start()
        StandInHost.initFramework()
    }

    @After
    fun tearDown() = StandInHost.stop(server)

    @Test
    fun paidOrderFetchedFromServerAuthorizes() {
        // auth returns true when the fetch succeeds even with no orders. Its result reports the
        // request, not the licence.
        assertTrue(WelderexAppRequestApi.auth("8009"))
        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
        server.addOrder("0", "8009", "cert-1", now + 30 * day)
        assertTrue(WelderexAppRequestApi.auth("8009"))
        assertTrue(WelderexAppAuthApi.isAuthorize("8009"))
        // A stored order for one grant id does not authorise a different id.
        assertFalse(WelderexAppAuthApi.isAuthorize("8010"))
    }

    @Test
    fun expiredOrderDoesNotAuthorize() {
        server.addOrder("0", "8009", "cert-1", now - day)
        assertTrue(WelderexAppRequestApi.auth("8009"))
        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
    }

    @Test
    fun trialCountsDaysAndEndsWithItsPeriod() {
        // The order lasts a year but its trial period ends in two days. By default isAuthorize
        // counts the trial; with containsPeriod = false the same order gives false.
        server.addOrder("0", "8009", "cert-1", now + 365 * day, now + 2 * day, true)
        WelderexAppRequestApi.auth("8009")
        assertTrue(WelderexAppAuthApi.isAuthorize("8009"))
        assertFalse(WelderexAppAuthApi.isAuthorize("8009", containsPeriod = false))
        // A trial ending two days from now reports 3 remaining days, one more than the whole days
        // left.
        assertEquals(3, WelderexAppAuthApi.getExperiencePeriodRemainingDays("8009"))

        // After the server lists the order with a trial that ended a day ago and auth fetches
        // again, access is refused even though the order's own end is a year away.
        server.addOrder("0", "8009", "cert-1", now + 365 * day, now - day, true)
        WelderexAppRequestApi.auth("8009")
        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
    }

    @Test
    fun unreachableServerStoresNothing() {
        server.addOrder("0", "8009", "cert-1", now + 30 * day)
        server.stop()
        // The failed fetch returns false and stores nothing, so an order known only to the stopped
        // server never authorises.
        assertFalse(WelderexAppRequestApi.auth("8009"))
        assertFalse(WelderexAppAuthApi.isAuthorize("8009"))
    }
}
