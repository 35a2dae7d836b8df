package com.vellenor.secretvpn.activities

import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager

internal class OneMonthClickListener(private val activity: PremiumActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The click event is sent before the one-month purchase is launched.
        AnalyticsManager.createEvent(activity, "Subscription_Screen_1Month_click").send()
        PremiumActivity.launchPurchase(activity, "1_month", "sv_sub_1_month")
    }
}
