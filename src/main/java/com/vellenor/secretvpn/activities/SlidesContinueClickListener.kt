/*
 * Handles the Continue button on the slides screen. The button steps the pager forward one slide
 * at a time, and on the last slide it records the slides as seen and closes the screen. Every
 * click is logged.
 */
package com.vellenor.secretvpn.activities

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.adapters.PremiumSlideData
import com.vellenor.secretvpn.billing.SharedPrefsHelper

class SlidesContinueClickListener(
    private val activity: PremiumSlidesActivity,
    private val slides: Array<PremiumSlideData>
) : View.OnClickListener {

    override fun onClick(v: View) {
        val pager = activity.findViewById<ViewPager>(R.id.ac_premium_slides_pager)
        if (pager != null) {
            // With 3 slides, items 0 and 1 advance to the next slide; on item 2 the screen is
            // marked shown and finishes.
            if (pager.currentItem < slides.size - 1) {
                pager.setCurrentItem(pager.currentItem + 1)
            } else {
                SharedPrefsHelper.markSlidesScreenShown()
                activity.finish()
            }
        }
        // Logged on every click, even when the pager is not found.
        AnalyticsManager.createEvent(activity, "Welcome_Screen1_Continue_click").send()
    }
}
