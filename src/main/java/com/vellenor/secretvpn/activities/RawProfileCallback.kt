/*
 * Launches the profile parsed from the raw resource that was opened directly in the non-ipv6 path
 * of BestProfileResultListener; a null result is ignored.
 */
package com.vellenor.secretvpn.activities

import com.vellenor.secretvpn.billing.ResultCallback
import com.vellenor.secretvpn.core.VpnProfile

class RawProfileCallback internal constructor(private val outer: BestProfileResultListener) :
    ResultCallback<VpnProfile?> {
    override fun onResult(selectedProfile: VpnProfile?) {
        if (selectedProfile != null) {
            outer.activity.launchProfile(selectedProfile)
        }
    }
}
