/*
 * Shows the two-page welcome slideshow with a page indicator, a continue button and a terms line
 * that carries link spans. onCreate builds the views through setupViews and logs the first screen
 * view. One slide array is shared by the pager adapter, the page-change listener and the continue
 * listener, so all three see the same pages in the same order.
 */
package com.vellenor.secretvpn.activities

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import com.valsalor.analyticsmodule.AnalyticsManager
import com.google.android.material.tabs.TabLayout
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.adapters.PremiumSlideData
import com.vellenor.secretvpn.adapters.PremiumSlidesPagerAdapter
import com.vellenor.secretvpn.ui.BaseActivity
import com.vellenor.secretvpn.views.ClickableFrameLayout

class PremiumSlidesActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_premium_slides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        AnalyticsManager.createEvent(
            this@PremiumSlidesActivity,
            "Welcome_Screen1_view"
        ).send()
    }

    /**
     * Back moves the whole task to the background instead of finishing, so this screen is not
     * closed by back.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    private fun buildTermsText(): SpannableStringBuilder {
        val sentence = getString(R.string.slides_terms_text)
        val termsOfUse = getString(R.string.slides_terms_of_use)
        val privacyPolicy = getString(R.string.slides_privacy_policy)
        // Both phrases are looked up inside the full sentence; indexOf gives -1 when the sentence
        // does not contain a phrase exactly.
        val indexOfTermsStart = sentence.indexOf(termsOfUse)
        val indexOfPrivacyStart = sentence.indexOf(privacyPolicy)
        val spannable = SpannableStringBuilder(sentence)

        // If either phrase is missing, the plain sentence is returned with no link or underline at
        // all, not just without the missing one.
        if (indexOfTermsStart >= 0 && indexOfPrivacyStart >= 0) {
            // Each phrase gets a click span and a separate underline span over the same range. For
            // example, a phrase at index 20 with length 14 covers 20 until 34, end exclusive.
            spannable.setSpan(
                PrivacyPolicySpan(this@PremiumSlidesActivity),
                indexOfPrivacyStart,
                indexOfPrivacyStart + privacyPolicy.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                UnderlineSpan(),
                indexOfPrivacyStart,
                indexOfPrivacyStart + privacyPolicy.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            spannable.setSpan(
                TermsOfUseSpan(this@PremiumSlidesActivity),
                indexOfTermsStart,
                indexOfTermsStart + termsOfUse.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                UnderlineSpan(),
                indexOfTermsStart,
                indexOfTermsStart + termsOfUse.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return spannable
    }

    private fun setupViews() {
        val premiumSlidesData = arrayOf(
            PremiumSlideData(
                R.drawable.slide_image_1,
                R.string.slide_title_1,
                R.string.slide_description_1
            ),
            PremiumSlideData(
                R.drawable.slide_image_2,
                R.string.slide_title_2,
                R.string.slide_description_2
            )
        )

        // The adapter receives the slides as varargs, so page order follows the array order.
        findViewById<ViewPager>(R.id.ac_premium_slides_pager)?.apply {
            adapter =
                PremiumSlidesPagerAdapter(
                    this@PremiumSlidesActivity,
                    *premiumSlidesData
                )
        }

        findViewById<ViewPager>(R.id.ac_premium_slides_pager)?.apply {
            addOnPageChangeListener(
                SlidesPageChangeListener(
                    this@PremiumSlidesActivity,
                    premiumSlidesData
                )
            )
        }

        findViewById<TabLayout>(R.id.ac_premium_slides_tab_layout)?.apply {
            // Adds one tab per slide, so the indicator length follows the array size; tab 0 is
            // selected to match the pager's first page.
            premiumSlidesData.indices.forEach { addTab(newTab()) }

            selectTab(getTabAt(0))
            setOnTouchListener(ConsumingTouchListener)

            // The tabs only show the current page, so touches on them are swallowed
            val tabStrip = getChildAt(0) as LinearLayout
            // Each tab view also consumes its touches, not only the TabLayout, so tapping a tab
            // does not change the selection.
            for (i in 0 until tabStrip.childCount) {
                tabStrip.getChildAt(i).setOnTouchListener(ConsumingTouchListener)
            }
        }

        // The continue button's listener gets the same slide array as the pager.
        findViewById<ClickableFrameLayout>(R.id.ac_premium_slides_btn_free)?.apply {
            setOnClickListener(
                SlidesContinueClickListener(
                    this@PremiumSlidesActivity,
                    premiumSlidesData
                )
            )
        }

        findViewById<AppCompatTextView>(R.id.ac_premium_slides_tv_privacy_policy)?.apply {
            text = buildTermsText()
        }

        findViewById<AppCompatTextView>(R.id.ac_premium_slides_tv_privacy_policy)?.apply {
            // LinkMovementMethod is set so that taps on this text reach the clickable spans in it,
            // which come from buildTermsText.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
