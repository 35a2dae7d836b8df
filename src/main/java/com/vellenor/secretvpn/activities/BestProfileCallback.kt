/*
 * Takes the profile parsed in BestProfileRunnable and hands it to the activity to launch; a null
 * result is dropped and nothing starts.
 */
package com.vellenor.secretvpn.activities

import com.vellenor.secretvpn.billing.ResultCallback
import com.vellenor.secretvpn.core.VpnProfile

class BestProfileCallback internal constructor(private val outer: BestProfileRunnable) : ResultCallback<VpnProfile?> {
    override fun onResult(selectedProfile: VpnProfile?) {
        if (selectedProfile != null) {
            outer.activity.launchProfile(selectedProfile)
        }
    }
}
