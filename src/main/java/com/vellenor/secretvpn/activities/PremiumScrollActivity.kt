/*
 * Hosts a second upsell screen with three offers and an endlessly auto-advancing pager of three
 * promo slides. A shared main-thread Handler drives the auto-scroll. onStart and onStop start and
 * stop it, and the pager's touch listener pauses it while the user holds the pager. When
 * SharedPrefsHelper says the slides screen is still due, onCreate opens it on top. Price labels
 * are filled when PurchasesManager reports loaded SKU details. A restored purchase marks both
 * onboarding screens as shown and closes the whole task.
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.SkuDetails
import com.valsalor.analyticsmodule.AnalyticsManager
import com.google.android.material.tabs.TabLayout
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.adapters.InfinitePagerAdapter
import com.vellenor.secretvpn.adapters.PremiumSlideData
import com.vellenor.secretvpn.billing.PurchasesManager
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.ui.BaseActivity
import com.vellenor.secretvpn.views.ClickableFrameLayout

class PremiumScrollActivity : BaseActivity(), PurchasesManager.PurchaseListener {
    /**
     * Created only if still null, so later calls to setupViews reuse the same adapter instead of
     * building a new one.
     */
    private var pagerAdapter: InfinitePagerAdapter? = null

    private var isTouching = false
    /**
     * Guards startAutoScroll so that only one self-reposting runnable chain is ever queued.
     */
    private var isAutoScrolling = false

    /**
     * Limits the screen-view event to the first time the activity comes back from being stopped,
     * not to its first creation.
     */
    private var firstRestart = true

    // Auto-scrolling pauses while the user holds or drags the pager
    private val touchListener = View.OnTouchListener { _, event ->
        event?.let {
            // DOWN and MOVE count as touching; UP, CANCEL and any other action count as released
            // and let auto-scroll resume.
            val touched = event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE
            // Acts only on a change between touching and released, so the stream of MOVE events
            // does not restart the timer again and again.
            if (touched != isTouching) {
                if (touched)
                    stopAutoScroll()
                else
                    startAutoScroll()
            }
            isTouching = touched
        }
        // Returning false leaves the event unconsumed, so the ViewPager still handles the swipe
        // itself.
        false
    }

    /**
     * Bound to the main looper, so the scroll runnable touches views on the UI thread;
     * removeCallbacksAndMessages(null) clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId() = R.layout.activity_premium_scroll

    private fun setupViews() {
        findViewById<TextView>(R.id.ac_premium_scroll_popular_text_view)
            ?.background = AppCompatResources.getDrawable(this, R.drawable.popular_tag_background)

        val pages = arrayOf(
            PremiumSlideData(
                R.drawable.welcome_background_1,
                R.string.app_upsell_desc_1
            ),
            PremiumSlideData(
                R.drawable.welcome_background_2,
                R.string.app_upsell_desc_2
            ),
            PremiumSlideData(
                R.drawable.welcome_background_3,
                R.string.app_upsell_desc_3
            )
        )

        if (pagerAdapter == null)
            pagerAdapter = InfinitePagerAdapter(this, *pages)

        findViewById<ViewPager>(R.id.ac_premium_scroll_pager)?.let {
            it.setOnTouchListener(touchListener)
            it.adapter = pagerAdapter
            // Starts at 3 * 1000 = 3000, a multiple of the slide count, which lines up with tab 0
            // selected below and leaves room to swipe backwards.
            it.setCurrentItem(pages.size * 1000, false)
            it.addOnPageChangeListener(
                PremiumScrollPageListener(this, pages)
            )
        }

        findViewById<TabLayout>(R.id.ac_premium_scroll_tab_layout)?.let {
            // One tab per slide; the tabs act as page indicators.
            for (i in pages.indices) {
                it.addTab(it.newTab())
            }

            it.selectTab(it.getTabAt(0))
            // The tab layout and each tab view get the same touch listener, since a tap on a tab
            // reaches that tab's own view rather than the layout.
            it.setOnTouchListener(ConsumeTouchListener)

            // Casting the first child to LinearLayout assumes the TabLayout keeps its tab views in
            // that strip; any other child type would throw ClassCastException.
            val slidesTabStrip = it.getChildAt(0) as LinearLayout
            val childCount = slidesTabStrip.childCount
            for (i in 0 until childCount) {
                val child = slidesTabStrip.getChildAt(i)
                child.setOnTouchListener(ConsumeTouchListener)
            }
        }

        findViewById<ClickableFrameLayout>(R.id.ac_premium_scroll_btn_free)?.setOnClickListener(
            WelcomeContinueClickListener(this)
        )

        // All three offer cards tag their purchase with the source "trial_slides" and differ only
        // in SKU id and analytics event name.
        findViewById<CardView>(R.id.ac_premium_scroll_one_month_container)?.setOnClickListener {
            PurchasesManager.launchPurchase(this, "sv_sub_1_month", "trial_slides")
            AnalyticsManager.createEvent(this, "Welcome_Screen2_OneMonth_click").send()
        }

        findViewById<CardView>(R.id.ac_premium_scroll_twelve_months_container)?.setOnClickListener {
            PurchasesManager.launchPurchase(this, "sv_sub_12_months", "trial_slides")
            AnalyticsManager.createEvent(this, "Welcome_Screen2_TwelveMonths_click").send()
        }

        findViewById<CardView>(R.id.ac_premium_scroll_try_free_container)?.setOnClickListener {
            PurchasesManager.launchPurchase(this, "sv_sub_1_year_3d_trial", "trial_slides")
            AnalyticsManager.createEvent(this, "Welcome_Screen2_TryFree_click").send()
        }

        findViewById<AppCompatTextView>(R.id.restore_purchases_text_view)?.setOnClickListener {
            // Restore goes through PurchasesManager.resetBilling with the application context
            // instead of this activity.
            PurchasesManager.resetBilling(application)
            AnalyticsManager.createEvent(this, "Welcome_Screen2_Restore_click").send()
        }
    }

    private fun startAutoScroll() {
        if (!isAutoScrolling) {
            // Clears any pending runnable before queueing, so a stale chain cannot run alongside
            // the new one.
            handler.removeCallbacksAndMessages(null)

            handler.postDelayed(
                object : Runnable {
                    override fun run() {
                        findViewById<ViewPager>(R.id.ac_premium_scroll_pager)?.let {
                            // Always moves forward by one item with animation; it never wraps back
                            // to zero.
                            it.setCurrentItem(it.currentItem + 1, true)
                        }
                        // Reposts itself, so the pager advances every 3000 ms until stopAutoScroll
                        // removes it.
                        handler.postDelayed(this, 3000)
                    }
                }, 3000
            )

            isAutoScrolling = true
        }
    }

    private fun stopAutoScroll() {
        // Removing every callback ends the chain even while a run is in progress, because the
        // run's repost is also cleared on the next removal.
        handler.removeCallbacksAndMessages(null)
        isAutoScrolling = false
    }

    override fun onBackPressed() {
        // Sends the whole task to the background instead of finishing, so Back never reveals
        // whatever is below this screen.
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that other code checking PremiumScrollActivity.active sees
        // true as early as possible.
        active = true

        super.onCreate(savedInstanceState)
        if (SharedPrefsHelper.shouldShowSlidesScreen())
            // The slides screen opens on top, but setupViews still runs, so this screen is ready
            // when the slides finish.
            startActivity(Intent(this, PremiumSlidesActivity::class.java))
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        active = false
    }

    override fun onRestart() {
        super.onRestart()

        if(firstRestart) {
            firstRestart = false
            AnalyticsManager.createEvent(this, "Welcome_Screen2_view").send()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the pager scrolls only while the activity is visible.
        startAutoScroll()
    }

    override fun onStop() {
        super.onStop()
        stopAutoScroll()
    }

    /**
     * Makes the line before the first newline 16sp and the rest 11sp. For "$9.99\nper year", the
     * span covers characters 0 to 5 for "$9.99", and the second span starts at the newline. Text
     * without a newline gets no spans.
     */
    private fun buildTrialPriceText(resId: Int, skuDetails: SkuDetails): SpannableStringBuilder {
        val priceText = getString(resId, PurchasesManager.formatPrice(skuDetails))
        return SpannableStringBuilder(priceText).apply {
            val newLineCharIdx = priceText.indexOf('\n')
            if (newLineCharIdx >= 0) {
                setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp16)), 0, newLineCharIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp11)), newLineCharIdx, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) {
        // Looks up each SKU by id in PurchasesManager instead of reading the skuDetails argument;
        // any id not found leaves its labels unchanged.
        val oneMonthSubscription = PurchasesManager.findSkuDetails("sv_sub_1_month")
        val twelveMonthSubscription = PurchasesManager.findSkuDetails("sv_sub_12_months")
        val trialOneYearSubscription = PurchasesManager.findSkuDetails("sv_sub_1_year_3d_trial")

        if (oneMonthSubscription != null) {
            findViewById<AppCompatTextView>(R.id.one_month_price_text_view)?.text = buildPriceText(R.string.app_upsell_one_month_special_promo_price_text_solid, oneMonthSubscription)
        }

        if (twelveMonthSubscription != null) {
            findViewById<AppCompatTextView>(R.id.twelve_months_price_text_view)?.text = buildPriceText(R.string.app_upsell_one_month_special_promo_price_text_solid, twelveMonthSubscription)
        }

        if(trialOneYearSubscription != null)
        {
            findViewById<AppCompatTextView>(R.id.ac_premium_scroll_trial_free_text_view)?.text = PurchasesManager.formatTrialLabel(this, trialOneYearSubscription)
            findViewById<AppCompatTextView>(R.id.free_trial_price_text_view)?.text = buildTrialPriceText(R.string.app_upsell_trial_price_text_solid, trialOneYearSubscription)
            // The trial length in days is passed as the format argument of the description string.
            findViewById<AppCompatTextView>(R.id.ac_premium_trial_desc_text_view)?.text = getString(R.string.app_upsell_trial_desc, PurchasesManager.getTrialDays(trialOneYearSubscription))
        }
    }

    /**
     * Uses the opposite sizing from buildTrialPriceText: 11sp for the first line and 16sp from the
     * newline to the end.
     */
    private fun buildPriceText(resId: Int, skuDetails: SkuDetails): SpannableStringBuilder {
        val priceText = getString(resId, PurchasesManager.formatPrice(skuDetails))
        return SpannableStringBuilder(priceText).apply {
            val newLineCharIdx = priceText.indexOf('\n')
            if (newLineCharIdx >= 0) {
                setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp11)), 0, newLineCharIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp16)), newLineCharIdx, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onPurchaseStatusChanged(purchased: Boolean, restored: Boolean) {
        // Acts only on a restored purchase. It marks both onboarding screens as shown so they are
        // not offered again, then finishAffinity closes this activity and those below it in the
        // task.
        if (restored && purchased) {
            SharedPrefsHelper.markScrollScreenShown()
            SharedPrefsHelper.markSlidesScreenShown()
            finishAffinity()
        }
    }

    companion object {
        /**
         * Readable from anywhere, but written only by this activity's onCreate and onDestroy.
         */
        var active = false
            private set
    }
}
