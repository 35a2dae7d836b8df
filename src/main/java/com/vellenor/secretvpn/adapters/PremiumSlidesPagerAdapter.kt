/*
 * Shows each slide once, in order, with image, title and description. Every slide must come from
 * the three-argument PremiumSlideData constructor, since a null descriptionRes throws
 * NullPointerException at the force-unwrap.
 */
package com.vellenor.secretvpn.adapters

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.vellenor.secretvpn.consent.PremiumSlidesFragment

class PremiumSlidesPagerAdapter(activity: AppCompatActivity, vararg data: PremiumSlideData) : FragmentPagerAdapter(activity.supportFragmentManager) {
    private val slides = data
    override fun getCount(): Int {
        return slides.size
    }

    override fun getItem(position: Int): Fragment {
        val slideData = slides[position]
        return PremiumSlidesFragment().setDataWithDescription(slideData.imageRes, slideData.titleRes, slideData.descriptionRes!!)
    }

}
