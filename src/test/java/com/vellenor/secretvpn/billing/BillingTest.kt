/*
 * Robolectric tests for the billing layer: PurchasesManager, the setup, reconnect and query
 * listeners, price formatting and the ChartMogul request body. FakeStore takes the billing
 * client's place: its constructor code decides how it answers, and its counters record queries,
 * connections and acknowledged tokens. The shared listener records each purchase status it is told
 * as a pair of isSubscribed and showToast, so a test can check the order of notifications.
 * FakeStore is reset before each test.
 */
package com.vellenor.secretvpn.billing

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.activities.PremiumActivity
import com.vellenor.secretvpn.chartmogul.Customer
import com.vellenor.secretvpn.chartmogul.PurchaseDetails
import com.vellenor.secretvpn.chartmogul.PurchaseRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Status callbacks in arrival order, as (isSubscribed, showToast).
     */
    private val told = ArrayList<Pair<Boolean, Boolean>>()
    private val listener = object : PurchasesManager.PurchaseListener {
        override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) {}
        override fun onPurchaseStatusChanged(isSubscribed: Boolean, showToast: Boolean) { told.add(isSubscribed to showToast) }
    }

    @Before
    fun forgetEarlierApps() = FakeStore.reset()

    /**
     * Response code 0, the case the tests treat as success.
     */
    private fun ok() = BillingResult.newBuilder().setResponseCode(0).build()

    @Test
    fun theClientLivesFromTheFirstActivityToTheLast() {
        // The client exists while an activity lives; after the last one is destroyed it is dropped
        // to null and is no longer ready.
        PurchasesManager.registerLifecycle(Host.app)
        val controller = Robolectric.buildActivity(PremiumActivity::class.java).setup()
        val client = PurchasesManager.billingClient
        assertNotNull(client)
        controller.pause().stop().destroy()
        assertNull(PurchasesManager.billingClient)
        assertFalse(client!!.isReady)
    }

    @Test
    fun setUpSuccessQueriesDetailsAndPurchasesAndFailuresRetry() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val store = FakeStore(0, FakeStore.catalogue)
        PurchasesManager.billingClient = store
        // A finished setup queries details once and purchases once, and the three catalogue
        // entries are stored.
        BillingReconnectListener(ActivityLifecycleTracker(Host.app), activity).onBillingSetupFinished(ok())
        assertEquals(1, store.skuQueries)
        assertEquals(1, store.purchaseQueries)
        assertEquals(3, PurchasesManager.skuDetailsList.size)

        val failing = FakeStore(6)
        // A failed details response makes the listener query again; two queries are expected on
        // this store.
        SkuDetailsQueryListener(failing, SkuDetailsParams.newBuilder().setType("subs").setSkusList(listOf("x")).build())
            .onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(6).build(), null)
        assertEquals(2, failing.skuQueries)

        val unavailable = FakeStore(3)
        PurchasesManager.billingClient = unavailable
        // A disconnect makes the listener connect again; two connections are expected.
        BillingReconnectListener(ActivityLifecycleTracker(Host.app), activity).onBillingServiceDisconnected()
        assertEquals(2, unavailable.connections)
    }

    @Test
    fun anArrivingTrialPurchaseTurnsTheSubscriptionOn() {
        Robolectric.buildContentProvider(FacebookInitProvider::class.java).create()
        val store = FakeStore(0)
        PurchasesManager.billingClient = store
        PurchasesManager.skuDetailsList.addAll(FakeStore.catalogue)
        PurchasesManager.listeners.add(listener)
        // The source set before the purchase names the activation event checked below.
        PurchasesManager.eventPrefix = "trial_slides_trial"

        // A purchase of the trial plan turns the subscription on, stores its sku, acknowledges its
        // token, tells the listener (true, true) and broadcasts the new state.
        BillingSetupListener(Host.app).onPurchasesUpdated(ok(), mutableListOf(FakeStore.purchase("sv_sub_1_year_3d_trial")))
        assertTrue(SharedPrefsHelper.isSubscriptionEnabled)
        assertEquals("sv_sub_1_year_3d_trial", SharedPrefsHelper.getValue("subscription_sku", ""))
        assertEquals(listOf("token-sv_sub_1_year_3d_trial"), store.acknowledged)
        assertEquals(listOf(true to true), told)
        val broadcast = shadowOf(Host.app).broadcastIntents.single { it.action == "com.vellenor.secretvpn.SUBSCRIPTION_ACTION" }
        assertTrue(broadcast.getBooleanExtra("com.vellenor.secretvpn.SUBSCRIPTION_EXTRA", false))
        // Both events are expected: SV_trial_slides_trial_activated, built from the source, and
        // SV_start_trial_activated.
        Host.waitUntil { FirebaseAnalytics.getInstance(Host.app).eventNames.contains("SV_trial_slides_trial_activated") }
        assertTrue(FirebaseAnalytics.getInstance(Host.app).eventNames.contains("SV_start_trial_activated"))

        // An update with no purchases switches the subscription off and tells the listener (false,
        // true).
        BillingSetupListener(Host.app).onPurchasesUpdated(ok(), mutableListOf())
        assertFalse(SharedPrefsHelper.isSubscriptionEnabled)
        assertEquals(false to true, told.last())
    }

    @Test
    fun pricesAreSplitByTheSubscriptionPeriod() {
        // The catalogue lists month, year and trial, in that order.
        val (month, year, trial) = FakeStore.catalogue
        assertEquals("USD 4.99", PurchasesManager.formatPrice(month))
        assertEquals("USD 3.99", PurchasesManager.formatPrice(year))
        // The yearly plan split over 12 units reads per month.
        assertEquals("USD 3.99 / month", PurchasesManager.formatPricePerUnit(Host.app, year, 12))
        assertEquals(3, PurchasesManager.getTrialDays(trial))
        // Trial periods are ISO 8601 durations: P2W gives 2 × 7 = 14 days, and P1M counts as 30.
        assertEquals(14, PurchasesManager.getTrialDays(FakeStore.sku("w", 1, "P1M", "P2W")))
        assertEquals(30, PurchasesManager.getTrialDays(FakeStore.sku("m", 1, "P1M", "P1M")))
        assertEquals("3 days free", PurchasesManager.formatTrialLabel(Host.app, trial))
    }

    @Test
    fun chartMogulGetsTheProductTokenCountryAndAdvertisingId() {
        // The first run clears the saved id once; the id saved after that is the one sent.
        Host.waitForAdvertisingId()
        SharedPrefsHelper.putValue("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "ad-id-1", true)
        // Customer is given only the country and trial start; external_id comes out as the
        // advertising id saved above, and the keys come out in snake_case.
        val body = Gson().toJson(PurchaseRequest(PurchaseDetails("sv_sub_1_month", "token-1"), Customer("DE", "2026-12-16 10:00:00")))
        assertEquals("""{"purchase_data":{"product_id":"sv_sub_1_month","purchase_token":"token-1"},""" +
            """"customer":{"country":"DE","external_id":"ad-id-1","trial_started_at":"2026-12-16 10:00:00"}}""", body)
    }
}
