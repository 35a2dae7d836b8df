package com.vellenor.secretvpn.activities

import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager

class StartTrialClickListener(private val activity: PremiumActivity) : View.OnClickListener {
    /**
     * Logs the trial tap event, then launches the try_free purchase through PremiumActivity.
     */
    override fun onClick(view: View) {
        AnalyticsManager.createEvent(activity, "Subscription_Screen_StartTrial_click").send()
        PremiumActivity.launchPurchase(activity, "try_free", "sv_sub_1_year_3d_trial")
    }
}
