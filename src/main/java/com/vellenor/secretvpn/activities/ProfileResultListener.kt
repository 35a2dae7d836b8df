package com.vellenor.secretvpn.activities

import com.vellenor.secretvpn.billing.BestPingFinder
import com.vellenor.secretvpn.billing.BestPingState
import com.vellenor.secretvpn.billing.ResultCallback

class ProfileResultListener internal constructor(private val activity: MainActivity) :
    ResultCallback<BestPingFinder.PingResult> {

    override fun onResult(pingResult: BestPingFinder.PingResult) {
        activity.profileId = pingResult.serverId
        // The flag passed on tells whether the chosen server is in BestPingState.serverIds(true).
        // The search runs on its own thread; the status views are redrawn on the main thread.
        activity.runOnUiThread { activity.refreshStatus(pingResult.serverId in BestPingState.serverIds(true)) }
        // The shared server list is filled only from the first result that finds it empty. Later
        // results never replace it.
        if (MainActivity.pingValues.size == 0) {
            MainActivity.pingValues.addAll(pingResult.pings)
        }
    }
}
