/*
 * Turns a best-ping search result into a launched VPN profile. It picks a raw profile resource,
 * logs an analytics event, then parses that resource asynchronously with a callback that launches
 * the parsed profile.
 */
package com.vellenor.secretvpn.activities

import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.BestPingFinder
import com.vellenor.secretvpn.billing.ProfileParseTask
import com.vellenor.secretvpn.billing.RawProfileLoader
import com.vellenor.secretvpn.billing.ResultCallback
import java.io.InputStreamReader

class BestProfileResultListener internal constructor(val activity: MainActivity) :
    ResultCallback<BestPingFinder.PingResult> {
    override fun onResult(pingResult: BestPingFinder.PingResult) {
        var profileId = pingResult.serverId
        if (profileId == -1) {
            // No best server found: fall back to the bundled profile
            profileId = R.raw.server_de
            activity.showToast(R.string.no_best_server)
        }
        AnalyticsManager.createEvent(activity, "best_profile_used").apply {
            // The logged location is read from activity.profileId, not from the local profileId
            // chosen above.
            addParam("best_profile_location", ProfileParseTask.formatLocation(activity.profileId))
            send()
        }
        // With the ipv6 flag the resource goes through RawProfileLoader, and a null reader from it
        // means nothing is parsed; otherwise the raw resource is opened directly.
        if (pingResult.ipv6) {
            val inputReader = RawProfileLoader.load(activity, profileId)
            if (inputReader != null) ProfileParseTask(inputReader, ListProfileCallback(this)).execute()
        } else {
            ProfileParseTask(
                InputStreamReader(
                    activity.resources.openRawResource(profileId)
                ), RawProfileCallback(this)
            ).execute()
        }
    }
}
