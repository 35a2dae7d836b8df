/*
 * Stands in for the Play billing client in JVM tests: every query answers at once, on the calling
 * thread, with a BillingResult carrying the code given to the constructor, and records that it was
 * called. Tests read the counters and the list of acknowledged tokens afterwards to see what the
 * app asked of the store. The companion builds SkuDetails and Purchase objects from JSON and
 * offers a three-item catalogue. reset() clears the static state of PurchasesManager, so a test
 * starts with no client, no cached SKU details, no listeners and no query flagged as running.
 */
package com.vellenor.secretvpn.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/** The Play Store's part in the billing tests: answers with the codes a test gives, and counts the calls. */
class FakeStore(private val code: Int, private val skus: List<SkuDetails> = emptyList()) : BillingClient() {
    /**
     * Counts startConnection calls; the next two count querySkuDetailsAsync and queryPurchases
     * calls in the same way.
     */
    var connections = 0
    var skuQueries = 0
    var purchaseQueries = 0
    /**
     * Purchase tokens in call order; for a purchase() object built for "sv_sub_1_month" this holds
     * "token-sv_sub_1_month".
     */
    val acknowledged = ArrayList<String>()

    /**
     * Defaults to the constructor's code; 0 is BillingResponseCode.OK.
     */
    private fun result(c: Int = code) = BillingResult.newBuilder().setResponseCode(c).build()

    /**
     * The listener runs before this returns, so setup code after startConnection already sees the
     * outcome; a non-zero code makes every attempt fail.
     */
    override fun startConnection(listener: BillingClientStateListener) {
        connections++
        listener.onBillingSetupFinished(result())
    }

    /**
     * Whatever SKUs params name, the whole list comes back as a fresh copy, even alongside an
     * error code.
     */
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        skuQueries++
        listener.onSkuDetailsResponse(result(), skus.toMutableList())
    }

    /**
     * The purchase list is null whatever the code, so callers never find owned purchases this way.
     */
    override fun queryPurchases(type: String): Purchase.PurchasesResult {
        purchaseQueries++
        return Purchase.PurchasesResult(result(), null)
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        acknowledged.add(params.purchaseToken)
        // The fixed 0 ignores the constructor code, so an acknowledgement succeeds even in a store
        // built to fail.
        listener.onAcknowledgePurchaseResponse(result(0))
    }

    override fun isReady() = code == 0
    /**
     * 2 is ConnectionState.CONNECTED and 0 is DISCONNECTED, matching isReady.
     */
    override fun getConnectionState() = if (code == 0) 2 else 0
    override fun endConnection() {}
    override fun isFeatureSupported(feature: String) = result()
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = result()
    /**
     * These listeners are never called back.
     */
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) {}
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) {}

    companion object {
        /**
         * Micros are millionths of the currency unit, so 4990000 is 4.99 USD; price is "x", so
         * only the micros carry the amount.
         */
        fun sku(id: String, micros: Long, period: String, trial: String = "") = SkuDetails(
            """{"productId":"$id","type":"subs","title":"$id","price":"x","price_amount_micros":$micros,"price_currency_code":"USD","subscriptionPeriod":"$period","freeTrialPeriod":"$trial"}""")

        /**
         * The purchase is in state 0 and unacknowledged, with token "token-" plus the SKU id.
         */
        fun purchase(sku: String) = Purchase(
            """{"orderId":"GPA.1","packageName":"com.vellenor.secretvpn","productId":"$sku","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$sku","acknowledged":false}""", "signature")

        /**
         * A getter, so each access builds a new list: 4.99 a month, 47.88 a year (3.99 a month)
         * and 29.99 a year with a three-day trial.
         */
        val catalogue get() = listOf(sku("sv_sub_1_month", 4990000, "P1M"), sku("sv_sub_12_months", 47880000, "P1Y"),
            sku("sv_sub_1_year_3d_trial", 29990000, "P1Y", "P3D"))

        /** Forgets what an earlier test's app left in the billing singleton. */
        fun reset() {
            PurchasesManager.billingClient = null
            PurchasesManager.skuDetailsList.clear()
            PurchasesManager.listeners.clear()
            PurchasesManager.skuQueryRunning = false
        }
    }
}
