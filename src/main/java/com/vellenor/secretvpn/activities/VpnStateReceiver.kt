/*
 * Handles the started and stopped broadcasts that DeferredStartupRunnable registers. On start it
 * logs an event, sets startTime and counts the connection. On stop it unbinds, sets startTime to
 * -1 and refreshes the status unless a connect is pending.
 */
package com.vellenor.secretvpn.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.billing.SharedPrefsHelper

class VpnStateReceiver internal constructor(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && context != null) {
            // Any broadcast with a non-null intent and context clears switching, even one with an
            // unhandled action.
            activity.switching = false
            when (intent.action) {
                "mainActivity_SERVICE_STARTED" -> {
                    AnalyticsManager.createEvent(
                        context,
                        "vpn_service_connected"
                    ).send()
                    activity.startTime = SystemClock.uptimeMillis()
                    SharedPrefsHelper.incrementConnectedCount()
                }
                "mainActivity_SERVICE_STOPPED" -> {
                    activity.unbindVpnService()
                    activity.startTime = -1L
                    AnalyticsManager.createEvent(
                        context,
                        "vpn_service_disconnected"
                    ).send()
                    if (!activity.connectEnabled) {
                        activity.refreshStatus(false)
                    }
                }
            }
            // connectEnabled is cleared only after the when block, so the stopped branch above
            // still sees the pending-connect value.
            activity.connectEnabled = false
        }
    }
}
