/*
 * Seeds the server with a push domain and a versioned DNS entry for "grant", then asks the
 * framework to fetch its DNS list. ApiUrls should then resolve the "grant." prefix to the entry's
 * host, and IpPriorityCache and the request DNS should hold its IPs in the order given. A later
 * version replaces both. A repeat fetch sends the cached version, and a stopped server leaves the
 * cache as it was. The last test checks that an error status yields null from stringRequest.
 */
package com.welderex.request

import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppRequestApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import welderex.hub.ApiUrls
import welderex.hub.IpPriorityCache
import com.welderex.request.api.WelderexRequestDns

/** M19: the HTTP-DNS list from the server fills the IP priority cache that API hosts resolve through. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class RequestDnsTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInHost.start()
        StandInHost.initFramework()
        // Combined with the grant, this forms the name grant.push.example that the lookup below
        // resolves.
        server.setDnsPush("push.example")
        // Version "7", with one host and three IPs listed in priority order.
        server.putDns("7", "grant", "alt.example", "10.0.0.1", "10.0.0.2", "10.0.0.3")
        // Fetched in setUp, so each test starts with version 7 cached.
        WelderexAppRequestApi.dns()
    }

    @After
    fun tearDown() = StandInHost.stop(server)

    @Test
    fun dnsListGivesHostsAndIpsInPriorityOrder() {
        assertEquals("alt.example/", ApiUrls.resolveHost("grant.", ""))
        assertEquals(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3"), IpPriorityCache.getIpList("grant", "push.example", false))
        // the host's lookup answers with the cached IPs, highest priority first
        assertEquals(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3"),
            WelderexRequestDns.getInstance().lookup("grant.push.example").map { it.hostAddress })

        // Version 8 with a single IP; the assertions below show the old list replaced, not merged.
        server.putDns("8", "grant", "new.example", "10.0.0.9")
        // A new fetch is needed to pick up the new entry.
        WelderexAppRequestApi.dns()
        assertEquals("new.example/", ApiUrls.resolveHost("grant.", ""))
        assertEquals(listOf("10.0.0.9"), IpPriorityCache.getIpList("grant", "push.example", false))
    }

    @Test
    fun cachedListStaysWhenUpToDateOrServerUnreachable() {
        WelderexAppRequestApi.dns()
        // The repeat fetch reports the version it holds, 7, as dns_ver.
        assertEquals("7", server.requests().last().param("dns_ver"))
        server.stop()
        // This fetch fails to reach the server, and the cached host and IPs must survive it.
        WelderexAppRequestApi.dns()
        assertEquals("alt.example/", ApiUrls.resolveHost("grant.", ""))
        assertEquals(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3"), IpPriorityCache.getIpList("grant", "push.example", false))
    }

    @Test
    fun aReplyWithAnErrorStatusGivesNoAnswer() {
        assertNull(WelderexAppRequestApi.stringRequest("grant.", "nosuch.php?") {}) // the server answers 404 with a body
    }
}
