package com.vellenor.secretvpn.activities

import com.vellenor.secretvpn.core.ProfileStore
import com.vellenor.secretvpn.core.VpnProfile

internal class ServerSelectedRunnable(private val activity: MainActivity, private val server: VpnProfile) :
    Runnable {

    override fun run() {
        // The selection is set before saving, so requestVpnPermission validates the new server.
        activity.profile = server
        ProfileStore.getInstance(activity).saveProfile(activity, server)
        activity.requestVpnPermission()
    }
}
