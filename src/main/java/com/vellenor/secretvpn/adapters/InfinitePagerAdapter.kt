/*
 * Pages through a few slides as if endless: the count is Integer.MAX_VALUE and position %
 * slides.size picks the slide, so with 3 slides page 7 shows slide 1. At least one slide is
 * needed.
 */
package com.vellenor.secretvpn.adapters

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.vellenor.secretvpn.consent.PremiumSlidesFragment

class InfinitePagerAdapter(private val activity: AppCompatActivity, vararg data: PremiumSlideData) : FragmentStatePagerAdapter(activity.supportFragmentManager) {
    private val slides = data
    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }

    override fun getItem(position: Int): Fragment {
        val slide = slides[position % slides.size]
        return PremiumSlidesFragment().setData(slide.imageRes, slide.titleRes)
    }
}
