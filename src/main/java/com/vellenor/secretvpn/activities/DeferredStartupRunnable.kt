/*
 * Runs the main screen's deferred startup work while holding the activity's mutex. It logs the
 * screen view when isMainThread is set, clears firstLaunch, reconnects to or binds the VPN
 * service, starts the status timer, and registers the status receiver once.
 */
package com.vellenor.secretvpn.activities

import android.content.IntentFilter
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.core.OpenVPNService
import com.vellenor.secretvpn.billing.ServiceUtils

internal class DeferredStartupRunnable(
    private val activity: MainActivity,
    private val showRateUs: Boolean,
    private val checkService: Boolean
) : Runnable {
    override fun run() {
        // Holds activity.mutex, so this does not interleave with other work guarded by the same
        // lock.
        synchronized(activity.mutex) {
            if (activity.isMainThread) {
                AnalyticsManager.createEvent(
                    activity,
                    "Main_Screen_view"
                ).send()
            }
            activity.firstLaunch = false
            // A bound tunnel plus a previous connection leads to the permission request.
            // Otherwise, when rate-us is not shown and there is no tunnel, an OpenVPNService that
            // is already running gets bound.
            if (activity.vpnTunnel != null && activity.wasConnected) {
                activity.requestVpnPermission()
            } else if (!showRateUs && activity.vpnTunnel == null
                && ServiceUtils.isServiceRunning(activity, OpenVPNService::class.java)
            ) {
                activity.bindVpnService()
            }
            if (checkService && !activity.animationRunning) {
                activity.handler.post(activity.timerTask)
            }
            // The receiverRegistered flag stops repeated runs from registering the same receiver
            // twice on the application context.
            if (!activity.receiverRegistered) {
                val statusUpdateFilter = IntentFilter("mainActivity_SERVICE_STARTED")
                statusUpdateFilter.addAction("mainActivity_SERVICE_STOPPED")
                activity.applicationContext.registerReceiver(activity.statusReceiver, statusUpdateFilter)
                activity.receiverRegistered = true
            }
        }
    }
}
