/*
 * Robolectric tests of server choice and profile validation against Host.app, whose servers
 * resolve to loopback addresses. findBest runs BestPingFinder synchronously through run() and
 * keeps what its callback reports.
 */
package com.vellenor.secretvpn.billing

import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.core.VpnProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerModelTest {
    private fun findBest(): BestPingFinder.PingResult {
        var result: BestPingFinder.PingResult? = null
        BestPingFinder(Host.app, true, true, object : ResultCallback<BestPingFinder.PingResult> {
            override fun onResult(found: BestPingFinder.PingResult) { result = found }
        }).run()
        // Throws if the callback did not fire during run().
        return result!!
    }

    @Test
    fun everyProfileHostIsPingedOnLoopback() {
        assertEquals(listOf("127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5"), BestPingState.getServers(Host.app, true, false))
        val pings = PingProvider.pingServers(Host.app, true, false)
        assertEquals(4, pings.size)
        // The list is the failure message, so a failing run shows every ping.
        assertTrue(pings.toString(), pings.all { it >= 0f && it < 1000f })
    }

    @Test
    fun bestPingSkipsPremiumServersForNonSubscribersOnly() {
        val ids = BestPingState.serverIds(true)
        val free = findBest()
        // Without a subscription only indices 0 and 1 compete: with pings [30, 20, 5, 40] index 1
        // wins although index 2 is faster.
        assertEquals(free.pings.indices.filter { it < 2 }.minBy { free.pings[it] }, ids.indexOf(free.serverId))

        SharedPrefsHelper.enableSubscription("sv_sub_12_months")
        val premium = findBest()
        // Once subscribed all four compete, so the same pings pick index 2.
        assertEquals(premium.pings.indices.minBy { premium.pings[it] }, ids.indexOf(premium.serverId))
    }

    @Test
    fun profilesNeedAServerAndCredentialsWhenTheyAskForThem() {
        // A profile with a remote passes (null); without one it fails with no_remote_defined, and
        // auth-user-pass without credentials gives password_error.
        assertNull(VpnProfile.parse(listOf("client", "remote 127.0.0.2 1194")).validate(Host.app))
        assertEquals(R.string.no_remote_defined, VpnProfile.parse(listOf("client", "dev tun")).validate(Host.app))
        assertEquals(R.string.password_error, VpnProfile.parse(listOf("remote 127.0.0.2", "auth-user-pass")).validate(Host.app))
    }
}
