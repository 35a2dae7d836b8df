package com.vellenor.secretvpn.activities

import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager

/**
 * Logs the 12-month tap event, then launches the 12_months purchase through PremiumActivity.
 */
class Sub12MonthClickListener(private val activity: PremiumActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsManager.createEvent(activity, "Subscription_Screen_12Month_click").send()
        PremiumActivity.launchPurchase(activity, "12_months", "sv_sub_12_months")
    }
}
