/*
 * Starts the purchase of the trial subscription product through PurchasesManager with the
 * "trial_slides" value, then logs the continue tap.
 */
package com.vellenor.secretvpn.activities

import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.billing.PurchasesManager

class WelcomeContinueClickListener(private val activity: PremiumScrollActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        PurchasesManager.launchPurchase(activity, "sv_sub_1_year_3d_trial", "trial_slides")
        AnalyticsManager.createEvent(activity, "Welcome_Screen2_Continue_click").send()
    }
}
