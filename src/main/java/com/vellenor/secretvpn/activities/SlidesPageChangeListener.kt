/*
 * Keeps the slides screen's tab indicator in step with the pager. It selects the tab matching each
 * newly selected page and ignores scroll progress and state changes.
 */
package com.vellenor.secretvpn.activities

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.adapters.PremiumSlideData

class SlidesPageChangeListener(
    private val activity: PremiumSlidesActivity,
    private val slides: Array<PremiumSlideData>
) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        val tabLayout =
            activity.findViewById<TabLayout>(R.id.ac_premium_slides_tab_layout) ?: return
        // The remainder maps any pager position to a tab; with 3 slides, position 3001 selects tab
        // 1.
        tabLayout.selectTab(tabLayout.getTabAt(position % slides.size))
    }
}
