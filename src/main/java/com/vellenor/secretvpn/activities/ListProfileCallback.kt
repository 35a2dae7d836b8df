/*
 * Launches the profile parsed in the ipv6 path of BestProfileResultListener; a null profile is
 * ignored and nothing starts.
 */
package com.vellenor.secretvpn.activities

import com.vellenor.secretvpn.billing.ResultCallback
import com.vellenor.secretvpn.core.VpnProfile

class ListProfileCallback internal constructor(private val outer: BestProfileResultListener) :
    ResultCallback<VpnProfile?> {
    override fun onResult(selectedProfile: VpnProfile?) {
        if (selectedProfile != null) {
            outer.activity.launchProfile(selectedProfile)
        }
    }
}
