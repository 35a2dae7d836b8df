/*
 * Robolectric tests for the three premium screens: the scrolling offer, the slides and the plain
 * premium screen. Before each test, FakeStore is reset and PurchasesManager is registered on the
 * application lifecycle. A tap on a plan is judged by the source it leaves in
 * PurchasesManager.eventPrefix. Prices appear only after FakeStore.catalogue is put into
 * PurchasesManager.skuDetailsList and the listeners are notified. Analytics events are awaited
 * with Host.waitUntil, and a finishing activity is the sign that a screen let the user go.
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.BillingSetupListener
import com.vellenor.secretvpn.billing.FakeStore
import com.vellenor.secretvpn.billing.PurchasesManager
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.android.billingclient.api.BillingResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumScreensTest {
    /**
     * Reset comes before registering, so the registration starts from a reset store.
     */
    @Before
    fun forgetEarlierApps() {
        FakeStore.reset()
        PurchasesManager.registerLifecycle(Host.app)
    }

    private fun scrollScreen(): PremiumScrollActivity {
        // Marks the slides as shown so the scroll screen does not start them on top.
        SharedPrefsHelper.markSlidesScreenShown()
        return Host.launch(PremiumScrollActivity::class.java).get()
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text

    /** Taps the view and gives the source of the purchase it launched. */
    private fun purchaseSource(activity: android.app.Activity, id: Int): String {
        activity.findViewById<View>(id).performClick()
        // Read right after the click, so the click must set it synchronously; a click that leaves
        // it alone returns the previous value.
        return PurchasesManager.eventPrefix
    }

    /**
     * Event logging is not immediate, so this waits until the name shows up.
     */
    private fun clickedEvent(name: String) = Host.waitUntil { FirebaseAnalytics.getInstance(Host.app).eventNames.contains(name) }

    @Test
    fun slidesAdvanceEveryThreeSecondsExceptWhileTouched() {
        val activity = scrollScreen()
        val pager = activity.findViewById<ViewPager>(R.id.ac_premium_scroll_pager)
        val tabs = activity.findViewById<TabLayout>(R.id.ac_premium_scroll_tab_layout)
        // The pager starts at 3000; each automatic step adds one and the tab follows, so 3001
        // selects tab 1.
        assertEquals(3000, pager.currentItem)
        Host.idle(3000)
        assertEquals(3001, pager.currentItem)
        assertEquals(1, tabs.selectedTabPosition)
        // The host draws no frames: the display's part, settling the page, is played here.
        repeat(60) { Host.idle(16); pager.computeScroll() }
        // A finger on the slides holds them still; letting go starts the clock again.
        val touch = shadowOf(pager).onTouchListener
        // Down and event time share one timestamp; the listener gets the events directly, not
        // through dispatch.
        val now = SystemClock.uptimeMillis()
        touch.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        touch.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20f, 10f, 0))
        // 6000 ms is two periods, yet the page stays put while touched.
        Host.idle(6000)
        assertEquals(3001, pager.currentItem)
        touch.onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20f, 10f, 0))
        // After the finger lifts, one period advances one page: 3002, tab 2.
        Host.idle(3000)
        assertEquals(3002, pager.currentItem)
        assertEquals(2, tabs.selectedTabPosition)
    }

    @Test
    fun theFirstTimeTheSlidesOpenOnTop() {
        // With the slides not yet marked shown, the first launch starts them on top; after
        // scrollScreen() marks them, nothing starts.
        val first = Host.launch(PremiumScrollActivity::class.java).get()
        assertEquals(PremiumSlidesActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        val again = scrollScreen()
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun cardsAndContinueLaunchTheirPurchaseFromTheSlides() {
        val activity = scrollScreen()
        // The two cards extend the source with the plan: trial_slides plus _1m or _12m.
        assertEquals("trial_slides_1m", purchaseSource(activity, R.id.ac_premium_scroll_one_month_container))
        assertEquals("trial_slides_12m", purchaseSource(activity, R.id.ac_premium_scroll_twelve_months_container))
        // A source that already names the plan keeps its name.
        assertEquals("trial_slides", purchaseSource(activity, R.id.ac_premium_scroll_try_free_container))
        // Cleared first, so the next check proves the continue button sets the source itself
        // rather than leaving the earlier one.
        PurchasesManager.eventPrefix = ""
        assertEquals("trial_slides", purchaseSource(activity, R.id.ac_premium_scroll_btn_free))
        // The same click logs SV_trial_slides_click.
        clickedEvent("SV_trial_slides_click")
    }

    @Test
    fun loadedDetailsShowSizedPricesAndTheTrial() {
        val activity = scrollScreen()
        PurchasesManager.skuDetailsList.addAll(FakeStore.catalogue)
        PurchasesManager.notifyListeners()
        val month = text(activity, R.id.one_month_price_text_view) as Spanned
        // Label and price sit on two lines: the label span starts at 0 in sp11, and the price span
        // starts at 9, the newline after the nine-character label, in sp16.
        assertEquals("per month\nUSD 4.99", month.toString())
        val sizes = month.getSpans(0, month.length, AbsoluteSizeSpan::class.java).map { month.getSpanStart(it) to it.size }
        assertEquals(listOf(0 to activity.resources.getDimensionPixelSize(R.dimen.sp11), 9 to activity.resources.getDimensionPixelSize(R.dimen.sp16)), sizes)
        val trial = text(activity, R.id.free_trial_price_text_view) as Spanned
        // The trial price begins in the larger sp16 size.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.sp16), trial.getSpans(0, 1, AbsoluteSizeSpan::class.java).single().size)
        assertEquals("3 days free", text(activity, R.id.ac_premium_scroll_trial_free_text_view).toString())
        assertEquals("Free for 3 days, cancel at any time", text(activity, R.id.ac_premium_trial_desc_text_view).toString())
    }

    @Test
    fun restoreMakesANewClientAndARestoredPurchaseClosesTheTask() {
        val activity = scrollScreen()
        // Tapping restore and then launching PremiumActivity must leave a different billing client
        // in place.
        val old = PurchasesManager.billingClient
        activity.findViewById<View>(R.id.restore_purchases_text_view).performClick()
        Host.launch(PremiumActivity::class.java)
        assertNotSame(old, PurchasesManager.billingClient)

        // Back alone does not close the screen; a successful purchase update does, and the scroll
        // screen is then no longer due.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        BillingSetupListener(activity).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(FakeStore.purchase("sv_sub_1_month")))
        assertTrue(activity.isFinishing)
        assertFalse(SharedPrefsHelper.shouldShowScrollScreen())
    }

    @Test
    fun slidesContinueToTheEndAndLinkTheTerms() {
        val activity = Host.launch(PremiumSlidesActivity::class.java).get()
        val pager = activity.findViewById<ViewPager>(R.id.ac_premium_slides_pager)
        // There are two slides; the first shows its title and description.
        assertEquals(2, pager.adapter!!.count)
        assertEquals("Surf privately", text(activity, R.id.fr_premium_slides_tv_title).toString())
        assertEquals("Your traffic goes through an encrypted tunnel.", text(activity, R.id.fr_premium_slides_tv_description).toString())
        // The first tap turns to slide 1; the second finishes the activity and marks the slides as
        // shown.
        activity.findViewById<View>(R.id.ac_premium_slides_btn_free).performClick()
        assertEquals(1, pager.currentItem)
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.ac_premium_slides_btn_free).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(SharedPrefsHelper.shouldShowSlidesScreen())
        // The footer links Terms of Use and Privacy Policy, read by the text each span covers.
        val terms = text(activity, R.id.ac_premium_slides_tv_privacy_policy) as Spanned
        val linked = terms.getSpans(0, terms.length, ClickableSpan::class.java).map { terms.subSequence(terms.getSpanStart(it), terms.getSpanEnd(it)).toString() }
        assertEquals(setOf("Terms of Use", "Privacy Policy"), linked.toSet())
    }

    @Test
    fun premiumButtonsCarryTheRedirectAndShowMonthlyPrices() {
        // With the redirect vipserver, every source starts with it and then names the plan:
        // vipserver_1_month_1m, vipserver_12_months_12m, vipserver_try_free_trial.
        val intent = Intent(Host.app, PremiumActivity::class.java).putExtra("com.vellenor.secretvpn.REDIRECT_EXTRA", "vipserver")
        val activity = Host.launch(PremiumActivity::class.java, intent).get()
        assertEquals("vipserver_1_month_1m", purchaseSource(activity, R.id.one_month_button))
        assertEquals("vipserver_12_months_12m", purchaseSource(activity, R.id.twelve_months_button))
        assertEquals("vipserver_try_free_trial", purchaseSource(activity, R.id.try_free_button))

        PurchasesManager.skuDetailsList.addAll(FakeStore.catalogue)
        PurchasesManager.notifyListeners()
        // Both plans are shown per month, the twelve-month plan as USD 3.99 / month.
        assertEquals("USD 4.99 / month", text(activity, R.id.ac_premium_one_month_textview).toString())
        assertEquals("USD 3.99 / month", text(activity, R.id.ac_premium_twelve_months_textview).toString())
        // Being told of a subscription closes the screen.
        activity.onPurchaseStatusChanged(true, false)
        assertTrue(activity.isFinishing)
    }
}
