/*
 * Logs the best-profile event, loads the raw profile named by activity.profileId, and parses it on
 * a ProfileParseTask whose callback launches the result.
 */
package com.vellenor.secretvpn.activities

import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.billing.ProfileParseTask
import com.vellenor.secretvpn.billing.RawProfileLoader

internal class BestProfileRunnable(val activity: MainActivity) : Runnable {
    override fun run() {
        AnalyticsManager.createEvent(activity, "best_profile_used").apply {
            addParam("best_profile_location", ProfileParseTask.formatLocation(activity.profileId))
            send()
        }
        val inputReader = RawProfileLoader.load(activity, activity.profileId)
        // A null reader ends the run without parsing or launching anything.
        if (inputReader != null) ProfileParseTask(inputReader, BestProfileCallback(this)).execute()
    }
}
