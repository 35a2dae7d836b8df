package com.vellenor.secretvpn.activities

import android.widget.TextView
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.InfiniteAnimator
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.views.ImageViewContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InfiniteAnimator::class])
class ConnectTest {
    private fun status(activity: MainActivity) = activity.findViewById<TextView>(R.id.ac_main_tv_vpn_status).text.toString()
    private fun description(activity: MainActivity) = activity.findViewById<TextView>(R.id.ac_main_tv_vpn_status_description).text.toString()

    @Test
    fun tapConnectsToTheBestLocationAndTapAgainDisconnects() {
        Host.agreePrivacy()
        val service = Host.grantVpnAndHostService()
        val activity = Host.launch(MainActivity::class.java)
        Host.waitUntil { activity.profileId != -1 }

        Host.tap(activity.findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container))
        Host.waitUntil { activity.vpnTunnel != null }
        Host.startRequestedService(service)
        Host.waitUntil { status(activity) == "Connected" && description(activity).contains(" · 00:00:") }
        assertTrue(activity.isVpnRunning)
        assertEquals(1, SharedPrefsHelper.getValue<Int>("connected_count", 0))

        Host.tap(activity.findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container))
        Host.waitUntil { status(activity) == "Not connected" }
        assertEquals("Tap the square to connect", description(activity))
    }
}
