/*
 * Robolectric tests for the drawer menu of MainActivity, run with consent given and a one-month
 * subscription stored. pick() opens the drawer without animation and hands the menu item straight
 * to onNavigationItemSelected. It then steps the closing slide by hand in 16 ms frames and returns
 * the last activity started, if any. Feedback, policy and terms are checked through the intents
 * they start. The rate dialog is fetched as the latest dialog after each step, since a rating can
 * replace it, and the last test reaches the same dialog from a connect tap.
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.InfiniteAnimator
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.views.ImageViewContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InfiniteAnimator::class])
class DrawerTest {
    /**
     * Stores consent and a one-month subscription before launching, the state every test here
     * starts from.
     */
    private fun mainScreen(): MainActivity {
        Host.agreePrivacy()
        SharedPrefsHelper.enableSubscription("sv_sub_1_month")
        return Host.launch(MainActivity::class.java).get()
    }

    /** Opens the drawer and picks the item; returns what the app started. */
    private fun pick(activity: MainActivity, item: Int): Intent? {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // animate = false opens the drawer at once, so the later close starts from fully open.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.navigationView).menu.findItem(item))
        // The host draws no frames: the display's part, running the drawer's slide, is played here.
        repeat(40) { Host.idle(16); drawer.computeScroll() }
        // Forty 16 ms steps, 640 ms in all, must be enough for the slide to end.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Drains the queue and keeps only the last start, so each pick reads only what it caused;
        // null if nothing started.
        return generateSequence { shadowOf(activity).nextStartedActivity }.lastOrNull()
    }

    /**
     * This is the androidx AlertDialog; the cast fails if the latest dialog is of another type.
     */
    private fun rateDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun feedbackOpensAMailWithDeviceInfoAndTheAppLog() {
        // Feedback starts a chooser that wraps the mail intent as EXTRA_INTENT.
        val chooser = pick(mainScreen(), R.id.drawer_feedback)!!
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("mailto:feedback@vendor.example"), mail.data)
        assertEquals("Secret VPN feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.startsWith("Device information"))
        assertTrue(body.contains(" ==== SYSTEM-LOG ==="))
    }

    @Test
    fun policyAndTermsOpenTheirPages() {
        val activity = mainScreen()
        assertEquals("https://www.vendor.example/privacy.html", pick(activity, R.id.drawer_privacy_policy)!!.dataString)
        assertEquals("https://www.vendor.example/terms.html", pick(activity, R.id.drawer_terms_of_use)!!.dataString)
    }

    @Test
    fun fourStarsThankAndOpenTheStoreAppOrTheWebListing() {
        val activity = mainScreen()
        pick(activity, R.id.drawer_rate_us)
        // Setting the rating alone triggers the reaction; no button is pressed. With no store app,
        // four stars thank the user, open the web listing, set popup_shown and close the dialog.
        rateDialog().findViewById<RatingBar>(R.id.b_rate_us_rating_bar)!!.rating = 4f
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast())
        assertEquals("https://play.google.com/store/apps/details?id=com.vellenor.secretvpn", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(SharedPrefsHelper.getValue("popup_shown", false))
        assertFalse(rateDialog().isShowing)

        // Once the store app handles its market URI, five stars start that app by package instead.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.vellenor.secretvpn")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store"; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.android.vending" } } })
        pick(activity, R.id.drawer_rate_us)
        rateDialog().findViewById<RatingBar>(R.id.b_rate_us_rating_bar)!!.rating = 5f
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun fewerStarsAskAgainAndMaybeLaterDismisses() {
        val activity = mainScreen()
        pick(activity, R.id.drawer_rate_us)
        val first = rateDialog()
        // Two stars replace the dialog with another one that stays open; popup_shown is set all
        // the same.
        first.findViewById<RatingBar>(R.id.b_rate_us_rating_bar)!!.rating = 2f
        assertNotSame(first, rateDialog())
        assertTrue(rateDialog().isShowing)
        assertTrue(SharedPrefsHelper.getValue("popup_shown", false))
        rateDialog().findViewById<View>(R.id.b_rate_us_later)!!.performClick()
        assertFalse(rateDialog().isShowing)
    }

    @Test
    fun afterTheFirstConnectionAConnectTapAsksForARatingOnce() {
        val activity = mainScreen()
        // One earlier connection is on record: the tap on the VPN control shows the rate dialog
        // instead, starts no switch and leaves Host.app.intent null.
        SharedPrefsHelper.putValue("connected_count", 1, true)
        Host.tap(activity.findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container))
        assertTrue(rateDialog().isShowing)
        assertFalse(activity.switching)
        assertNull(Host.app.intent)
    }
}
