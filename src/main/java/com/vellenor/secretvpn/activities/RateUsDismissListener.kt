/*
 * Sends a RateUs_PopUp_close analytics event each time the rate-us dialog it is attached to is
 * dismissed.
 */
package com.vellenor.secretvpn.activities

import android.content.DialogInterface
import com.valsalor.analyticsmodule.AnalyticsManager

internal class RateUsDismissListener(private val activity: MainActivity) :
        DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        AnalyticsManager.createEvent(
            activity,
            "RateUs_PopUp_close"
        ).send()
    }
}
