/*
 * Checks AnalyticsManager's visible behaviour under Robolectric: events reaching the Firebase and
 * Kochava classes under a prefixed, shortened name, and nothing sent before initialisation. It
 * also covers screen names reported only from the main thread, install-referrer parsing and
 * attribution, redirection reports from AnalyticsActivity, and the advertising id handed on. Sends
 * complete off the calling thread, so each positive check polls through Host.waitUntil, which
 * turns the main looper while worker threads run.
 */
package com.valsalor.analyticsmodule

import android.content.Intent
import com.google.firebase.analytics.FirebaseAnalytics
import com.kochava.base.Tracker
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.activities.PremiumActivity
import com.vellenor.secretvpn.activities.PremiumSlidesActivity
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val firebase get() = FirebaseAnalytics.getInstance(Host.app)

    /**
     * Locks the Firebase instance while reading its event list, since events arrive from other
     * threads.
     */
    private fun sent(name: String) = synchronized(firebase) { firebase.eventNames.contains(name) }

    @Test
    fun anEventGoesToEverySdkUnderItsPrefixedName() {
        val caller = Thread.currentThread()
        // The expected name shows the rule: spaces become underscores, the SV_ prefix is added,
        // and the result is cut to 40 characters. The repeated stars parameter keeps its first
        // place but takes the last value, 4.
        AnalyticsManager.createEvent(Host.app, "Rate us tapped by a user who likes the app")
            .addParam("stars", 5).addParam("source", "menu").addParam("stars", 4).send()
        val name = "SV_Rate_us_tapped_by_a_user_who_likes_th"
        Host.waitUntil { sent(name) }
        val params = firebase.eventParams[firebase.eventNames.indexOf(name)]
        assertEquals(4, params.getInt("stars"))
        assertEquals("menu", params.getString("source"))
        // Kochava receives its custom values as strings, in insertion order, with the repeated key
        // at its first position.
        val kochava = synchronized(Tracker::class.java) { Tracker.sentEvents.single { it.name == name } }
        assertEquals(listOf("stars" to "4", "source" to "menu"), kochava.custom.toList())
        assertTrue(caller.isAlive)
    }

    @Test
    fun beforeInitialisationNothingIsSent() {
        // Clearing the prefix leaves the manager uninitialised, so send must drop the event.
        AnalyticsManager.eventPrefix = ""
        AnalyticsManager.createEvent(Host.app, "too_early").addParam("a", 1).send()
        // Idling the looper and then sleeping gives any worker thread time to send, so the
        // negative check cannot pass merely because it ran too early.
        Host.idle(500)
        Thread.sleep(200)
        assertFalse(firebase.eventNames.any { it.endsWith("too_early") })
    }

    @Test
    fun resumedScreensReportTheirNamesOnTheMainThreadOnly() {
        Host.launch(PremiumActivity::class.java)
        assertEquals("Premium", firebase.currentScreen)
        Host.launch(PremiumSlidesActivity::class.java)
        assertEquals("PremiumSlidesFragment", firebase.currentScreen)
        // The third launch gives a resumed activity to pass to a background thread; a call from
        // that thread must leave the current screen unchanged.
        val activity = Host.launch(PremiumActivity::class.java).get()
        Thread { AnalyticsManager.trackScreen(activity, "Elsewhere") }.apply { start(); join() }
        assertEquals("Premium", firebase.currentScreen)
    }

    @Test
    fun anInstallReferrerWithSourceAndMediumIsAttributed() {
        AnalyticsManager.eventPrefix = ""
        // Example: source google and medium cpc give SV_google_to_SV_cpc_install, with each part
        // prefixed. Receiving the referrer also initialises the manager.
        ReferrerReceiver().onReceive(Host.app, Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google&utm_medium=cpc"))
        assertTrue(AnalyticsManager.isInitialized())
        Host.waitUntil { sent("SV_google_to_SV_cpc_install") }

        // A referrer that has a source but no medium is not attributed.
        ReferrerReceiver().onReceive(Host.app, Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=bing"))
        Host.idle(500)
        Thread.sleep(200)
        assertFalse(firebase.eventNames.any { it.startsWith("SV_bing") })
    }

    @Test
    fun referrersParseInOrderUntilABrokenPair() {
        fun parse(referrer: String) = AnalyticsManager.parseReferrer(Intent().putExtra("referrer", referrer)).toList()
        // %20 is decoded, a repeated key keeps its first position with its last value, parsing
        // stops at a pair with no '=', and an intent without the extra gives nothing.
        assertEquals(listOf("a" to "1", "b" to "x y"), parse("a=1&b=x%20y"))
        assertEquals(listOf("a" to "3", "b" to "2"), parse("a=1&b=2&a=3"))
        assertEquals(listOf("a" to "1"), parse("a=1&broken&c=3"))
        assertEquals(emptyList<Pair<String, String>>(), AnalyticsManager.parseReferrer(Intent()).toList())
    }

    @Test
    fun anAppThatRedirectsHereIsReported() {
        // The extra names the app that redirected here; AnalyticsActivity.onCreate passes the
        // intent on, which yields SV_to_ plus that package plus _open.
        Host.launch(PremiumActivity::class.java, Intent(Host.app, PremiumActivity::class.java).putExtra("com.valsalor.referrer_extra", "com.other.app"))
        Host.waitUntil { sent("SV_to_com.other.app_open") }
    }

    @Test
    fun theSavedAdvertisingIdIsHandedToFirebaseAndKochava() {
        // The first run clears the saved id once; an id saved after that is the one handed on.
        Host.waitForAdvertisingId()
        // After start-up the saved id reads as empty rather than the default "x", because start-up
        // cleared it once.
        assertEquals("", SharedPrefsHelper.getValue("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "x"))
        SharedPrefsHelper.putValue("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "ad-42", true)
        var handed: String? = null
        AnalyticsManager.initializeFull(Host.app, "SV", "guid", null, { handed = it }, false)
        Host.waitUntil { handed == "ad-42" && firebase.userId == "ad-42" }
        // Once cached, the id still reaches a later caller.
        var again: String? = null
        AnalyticsManager.initializeFull(Host.app, "SV", "guid", null, { again = it }, false)
        Host.waitUntil { again == "ad-42" }
        AnalyticsManager.createEvent(Host.app, "after_id").send()
        Host.waitUntil { sent("SV_after_id") }
        // Kochava receives the same id under the "user ID" identity key.
        assertEquals("ad-42", Tracker.identity["user ID"])
    }
}
