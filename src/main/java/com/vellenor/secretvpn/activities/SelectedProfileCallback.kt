/*
 * Launches a parsed profile on the activity; a null profile is ignored and nothing starts.
 */
package com.vellenor.secretvpn.activities

import com.vellenor.secretvpn.billing.ResultCallback
import com.vellenor.secretvpn.core.VpnProfile

class SelectedProfileCallback internal constructor(private val activity: MainActivity) :
    ResultCallback<VpnProfile?> {
    override fun onResult(selectedProfile: VpnProfile?) {
        if (selectedProfile != null) {
            activity.launchProfile(selectedProfile)
        }
    }
}
