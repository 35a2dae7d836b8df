/*
 * Links the activity to the tunnel interface of the VPN service once binding completes. It copies
 * the start time and location of a running session, starts a pending connection or asks for
 * permission again, refreshes the status, and replays a disconnect that was asked for earlier.
 */
package com.vellenor.secretvpn.activities

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.SecretVPN
import com.vellenor.secretvpn.billing.SdkLevel
import com.vellenor.secretvpn.core.VpnTunnel

class VpnServiceConnection internal constructor(private val activity: MainActivity) : ServiceConnection {
    @SuppressLint("NewApi")
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        activity.vpnTunnel = VpnTunnel.Stub.asInterface(service)
        activity.vpnTunnel?.let {
            // Calls to the remote service can throw; a failure only loses the start time and
            // location, and the rest of the binding steps still run.
            try {
                if (it.isRunning) {
                    activity.startTime = it.startTime
                    activity.locationName = it.connectedLocation
                }
            } catch (re: Exception) {
                re.printStackTrace()
            }
        }
        Log.w(activity.getTag(), "Service bound.")
        if (activity.connectEnabled) {
            val intent = (activity.application as SecretVPN).intent
            if (intent != null && activity.vpnTunnel != null && !activity.isVpnRunning) {
                // From Oreo onward, the service is started as a foreground service.
                if (SdkLevel.isOreo()) {
                    activity.baseContext.startForegroundService(intent)
                } else {
                    activity.baseContext.startService(intent)
                }
            }
            // connectEnabled is cleared whether or not the service was started, so a pending
            // connect is tried only once.
            activity.connectEnabled = false
        } else if (activity.wasConnected) {
            activity.requestVpnPermission()
        }
        if (activity.isResumed) {
            activity.refreshStatus(true)
        }
        // A disconnect asked for before binding finished is carried out now by calling onClick
        // with the VPN container view.
        if (activity.disconnectRequested && activity.isVpnRunning) {
            activity.onClick(activity.findViewById(R.id.ac_main_ll_vpn_container))
        }
    }

    override fun onServiceDisconnected(arg0: ComponentName) {
        // Only the tunnel reference is cleared; startTime, locationName and the flags keep their
        // values.
        activity.vpnTunnel = null
    }
}
