/*
 * Handles the maybe-later button of the rate-us dialog: it dismisses the dialog only if it is
 * still showing, then logs the click event.
 */
package com.vellenor.secretvpn.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.valsalor.analyticsmodule.AnalyticsManager

internal class RateUsLaterClickListener(
    private val activity: MainActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.isShowing) dialog.dismiss()
        AnalyticsManager.createEvent(
            activity,
            "RateUs_PopUp_MaybeLater_click"
        ).send()
    }
}
