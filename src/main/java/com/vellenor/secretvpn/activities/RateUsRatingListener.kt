/*
 * Reacts to a star rating in the rate-us dialog. It logs the rating, then sends four stars or more
 * to the store listing and anything lower to the activity's rate dialog, and finally dismisses the
 * popup and marks it as shown.
 */
package com.vellenor.secretvpn.activities

import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.SharedPrefsHelper

internal class RateUsRatingListener(private val activity: MainActivity, private val dialog: AlertDialog) :
        RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        AnalyticsManager.createEvent(activity, "RateUs_PopUp_Star_click").apply {
            addParam("user_choice", rating)
            send()
        }
        // For example, 4.0 or 4.5 opens the store listing, while 3.5 opens showRateDialog.
        if (rating >= 4) {
            Toast.makeText(activity, R.string.rate_us_thanks, Toast.LENGTH_SHORT).show()
            val packageName = activity.packageName
            activity.openStoreListing(activity, packageName)
        } else {
            activity.showRateDialog()
        }
        // A failure to dismiss is swallowed, so markPopupShown still runs.
        try {
            dialog.dismiss()
        } catch (ignore: Exception) {
        }
        SharedPrefsHelper.markPopupShown()
    }
}
