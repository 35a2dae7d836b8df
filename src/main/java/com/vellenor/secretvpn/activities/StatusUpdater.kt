/*
 * Self-rescheduling ticker. While the VPN runs, it rewrites the status line with the location and
 * the elapsed connection time once a second. Once the VPN is down it clears animationRunning and
 * stops rescheduling itself.
 */
package com.vellenor.secretvpn.activities

import android.os.SystemClock
import android.widget.TextView
import com.vellenor.secretvpn.R

class StatusUpdater internal constructor(private val activity: MainActivity) : Runnable {
    override fun run() {
        if (activity.isVpnRunning) {
            val descriptionView = activity.findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            if (descriptionView != null) {
                // Elapsed time is counted on the uptime clock, the same clock VpnStateReceiver
                // uses when it sets startTime.
                descriptionView.text =
                    activity.getString(
                        R.string.vpn_status_description_connected,
                        activity.locationName,
                        activity.formatElapsed(
                            SystemClock.uptimeMillis() - activity.startTime,
                            false
                        )
                    )
            }
            activity.handler.postDelayed(this, 1000L)
        } else {
            activity.animationRunning = false
            // removeCallbacks also drops any pending post of this runnable, so the ticking stops
            // here.
            activity.handler.removeCallbacks(this)
        }
    }
}
