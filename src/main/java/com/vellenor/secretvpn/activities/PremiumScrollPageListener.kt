/*
 * Keeps the tab strip in step with a pager whose page index can run past the slide count. Only
 * page selection is handled: the index wraps by pages.size, so with 4 slides page 9 selects tab 1.
 * When the activity has no such tab layout, nothing happens.
 */
package com.vellenor.secretvpn.activities

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.adapters.PremiumSlideData

class PremiumScrollPageListener(
    private val activity: PremiumScrollActivity,
    private val pages: Array<PremiumSlideData>
) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        val tabLayout: TabLayout? = activity.findViewById(R.id.ac_premium_scroll_tab_layout)
        if (tabLayout != null) {
            tabLayout.selectTab(tabLayout.getTabAt(position % pages.size))
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
