/*
 * Robolectric tests for the country picker, the CountriesFragment that MainActivity adds under its
 * class name. openPicker() stores consent, launches MainActivity, waits until profileId leaves -1,
 * runs an optional hook, taps the country row and waits until the list shows all five rows. The
 * tests read names, status labels, colours and signal bars off those rows, choose rows, and close
 * the picker with back. They also feed pings straight into a detached fragment to check how pings
 * become signal levels. Pings are shared through MainActivity.getPingValues(), which two tests
 * clear inside the hook.
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.InfiniteAnimator
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.BestPingFinder
import com.vellenor.secretvpn.billing.BestPingState
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.consent.CountriesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InfiniteAnimator::class])
class PickerTest {
    /**
     * Null once the fragment is removed, which is how the tests see that the picker closed.
     */
    private fun picker(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(CountriesFragment::class.java.name) as CountriesFragment?

    private fun rows(activity: MainActivity): RecyclerView? =
        picker(activity)?.view?.findViewById<RecyclerView>(R.id.fr_countries_rv_countries_container)?.takeIf { it.childCount == 5 }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The main screen after consent, with the best-ping search done, and the picker open (beforeTap runs just before the tap). */
    private fun openPicker(beforeTap: () -> Unit = {}): Pair<MainActivity, RecyclerView> {
        Host.agreePrivacy()
        val activity = Host.launch(MainActivity::class.java).get()
        // profileId stays -1 until the search has picked a profile.
        Host.waitUntil { activity.profileId != -1 }
        // Runs after the search and before the tap, so it can change what the picker reads as it
        // opens.
        beforeTap()
        Host.tap(activity.findViewById(R.id.ac_main_rl_country_container))
        // rows() stays null until exactly five rows are laid out, so this waits through a partly
        // filled list.
        Host.waitUntil { rows(activity) != null }
        return activity to rows(activity)!!
    }

    @Test
    fun pickerListsEveryLocationWithBestFirst() {
        val (activity, list) = openPicker()
        val names = (0 until 5).map { text(list.getChildAt(it), R.id.country_holder_tv_name) }
        assertEquals(listOf("Best location", "Germany", "Netherlands", "United Kingdom", "United States"), names)
        assertEquals(listOf("Free", "Free", "Free", "Premium", "Premium"), (0 until 5).map { text(list.getChildAt(it), R.id.country_holder_tv_status) })
        // Free and Premium labels differ in colour; the ARGB literals do not fit an Int, so they
        // are Longs narrowed with toInt() to match currentTextColor.
        assertEquals(0xff09ac8e.toInt(), list.getChildAt(0).findViewById<TextView>(R.id.country_holder_tv_status).currentTextColor)
        assertEquals(0xfff15f79.toInt(), list.getChildAt(4).findViewById<TextView>(R.id.country_holder_tv_status).currentTextColor)
        // Loopback answers within 270 ms: three green bars.
        val bar = list.getChildAt(1).findViewById<View>(R.id.country_holder_iv_top).background
        assertEquals(R.drawable.shape_state_green, shadowOf(bar).createdFromResId)
        // Row 0 holds the smallest measured ping.
        assertEquals(MainActivity.getPingValues().min(), picker(activity)!!.pingValues[0])
        // The background is dimmed, and the country row takes no taps while the picker is open.
        assertEquals(6, activity.findViewById<ViewGroup>(R.id.crop_image_view).childCount)
        assertTrue(!activity.findViewById<View>(R.id.ac_main_rl_country_container).hasOnClickListeners())
    }

    @Test
    fun choosingAFreeRowShowsItAndClosesThePicker() {
        val (activity, list) = openPicker()
        // Row 2 is the Netherlands; tapping its label chooses it, and 500 ms lets the picker
        // close.
        Host.tap(list.getChildAt(2).findViewById(R.id.country_holder_tv_status))
        Host.idle(500)
        assertNull(picker(activity))
        assertEquals("Netherlands", activity.findViewById<TextView>(R.id.ac_main_tv_country_name).text.toString())
        assertEquals(R.drawable.flag_nl, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.ac_main_iv_country_icon).drawable).createdFromResId)
        assertTrue(activity.findViewById<View>(R.id.ac_main_rl_country_container).hasOnClickListeners())
        // With the picker gone, the dim layer is removed again: six children go back to five, and
        // the country row takes taps.
        assertEquals(5, activity.findViewById<ViewGroup>(R.id.crop_image_view).childCount)
    }

    @Test
    fun aPremiumRowOpensThePremiumScreenForANonSubscriber() {
        val (activity, list) = openPicker()
        // Row 4 is a premium location; other starts are skipped to reach PremiumActivity, whose
        // redirect extra names the source, and the shown country stays unchanged.
        Host.tap(list.getChildAt(4).findViewById(R.id.country_holder_tv_status))
        var started: Intent? = shadowOf(activity).nextStartedActivity
        while (started != null && started.component?.className != PremiumActivity::class.java.name)
            started = shadowOf(activity).nextStartedActivity
        assertEquals("vipserver", started!!.getStringExtra("com.vellenor.secretvpn.REDIRECT_EXTRA"))
        assertEquals("Best location", activity.findViewById<TextView>(R.id.ac_main_tv_country_name).text.toString())
    }

    @Test
    fun aSubscriberSeesNoPremiumRow() {
        SharedPrefsHelper.enableSubscription("sv_sub_1_month")
        val (_, list) = openPicker()
        // With a subscription, every row reads Free.
        assertEquals(List(5) { "Free" }, (0 until 5).map { text(list.getChildAt(it), R.id.country_holder_tv_status) })
    }

    @Test
    fun backClosesThePickerFirst() {
        val (activity, _) = openPicker()
        // Both back paths, onBackPressed and a raw key press, close the picker while the activity
        // stays.
        activity.onBackPressed()
        Host.idle(200)
        assertNull(picker(activity))
        assertTrue(!activity.isFinishing)

        Host.tap(activity.findViewById(R.id.ac_main_rl_country_container))
        Host.waitUntil { rows(activity) != null }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Host.idle(200)
        assertNull(picker(activity))
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun pingsTurnIntoSignalLevelsAndRowZeroTakesTheBest() {
        // A fresh, unattached fragment: the pings fill rows 1 to 4, and loadCountries builds the
        // adapter items from them.
        fun levels(vararg pings: Float): List<Int> {
            val fragment = CountriesFragment()
            fragment.pingValues.addAll(pings.toList())
            fragment.loadCountries(Host.app)
            return (0 until 5).map { fragment.adapter!!.getItem(it).ping }
        }
        // 0 to 269 ms: 3 bars, each further 270 ms one fewer, never below 0; row 0 is the best.
        assertEquals(listOf(3, 3, 2, 1, 0), levels(269f, 300f, 600f, 900f))
        // Traced: 1000 ms is three full 270 ms steps, so 0 bars; 540 ms is two, so 1 bar; 810 ms
        // is three, so 0; 1200 ms is four, clamped to 0. Row 0 takes the best, 540 ms, so 1 bar.
        assertEquals(listOf(1, 0, 1, 0, 0), levels(1000f, 540f, 810f, 1200f))
        // -1 stays unknown; a best below 0 counts as 0.
        assertEquals(listOf(3, -1, 1, -1, 2), levels(-1f, 600f, -1f, 300f))
    }

    @Test
    fun aPickerOpenedWhileTheSearchRunsShowsUnknownPingsThenItsResult() {
        // With the search marked running and no pings yet, the picker opens with row 0 at 3 bars
        // and every other row unknown.
        val (activity, _) = openPicker {
            (MainActivity.getPingValues() as MutableList).clear()
            BestPingState.isRunning = true
        }
        assertEquals(listOf(3, -1, -1, -1, -1), (0 until 5).map { picker(activity)!!.adapter!!.getItem(it).ping })
        // The search ends: its pings take the rows, each behind the row-0 best once.
        BestPingFinder(Host.app, true, true, null).run()
        // Running the finder here feeds its result into the open picker; five values are held, row
        // 0 being the minimum of the other four.
        val held = picker(activity)!!.pingValues.toList()
        assertEquals(5, held.size)
        assertEquals(held.drop(1).min(), held[0])
    }

    @Test
    fun offlineThePickerShowsUnknownPingsAndSaysSo() {
        // With no pings and no active network, row 0 holds 0, the rest hold -1, and a toast says
        // the user is offline.
        val (activity, _) = openPicker {
            (MainActivity.getPingValues() as MutableList).clear()
            shadowOf(Host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        assertEquals(listOf(0f, -1f, -1f, -1f, -1f), picker(activity)!!.pingValues.toList())
        assertEquals("You are offline: pings are unknown", ShadowToast.getTextOfLatestToast())
    }
}
