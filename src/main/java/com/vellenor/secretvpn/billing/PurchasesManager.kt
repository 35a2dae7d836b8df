/*
 * Runs the Google Play subscription flow for three fixed skus and turns purchase results into a
 * stored subscription flag, analytics events and listener callbacks. All state sits in the
 * companion object and is shared process-wide: the billing client, the loaded SkuDetails, the
 * listeners and the event prefix. launchPurchase needs skuDetailsList to start a flow and sets
 * eventPrefix, which processPurchases later uses to name the activation event. processPurchases
 * acknowledges each purchased known sku, records it through SharedPrefsHelper and tells listeners,
 * while a null or empty list clears the stored subscription. The price helpers read ISO 8601
 * period strings such as P1M from SkuDetails.
 */
package com.vellenor.secretvpn.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.valsalor.analyticsmodule.AnalyticsManager
import com.facebook.appevents.AppEventsLogger
import com.flurry.android.FlurryAgent
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.chartmogul.ChartmogulTracker
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Detects paid subscriptions.
 *
 * Manages paid skus.
 */
class PurchasesManager {
    /**
     * Listener to listen purchase related events.
     */
    interface PurchaseListener {
        fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>)
        /**
         * isSubscribed is true when a known sku is in the PURCHASED state; showToast follows the
         * reportFirebase flag of processPurchases and is always true on its reporting path.
         */
        fun onPurchaseStatusChanged(isSubscribed: Boolean, showToast: Boolean)
    }

    companion object {
        // True while the sku details query runs.
        var skuQueryRunning = false

        // Purchasable skus for paid subscription.
        val subscriptionSkus = listOf(
            "sv_sub_1_month",
            "sv_sub_12_months",
            "sv_sub_1_year_3d_trial"
        )

        /**
         * launchPurchase and acknowledgePurchase both do nothing while this is null, and
         * registerLifecycle treats null as not yet set up.
         */
        var billingClient: BillingClient? = null

        val skuDetailsList: MutableList<SkuDetails> = ArrayList()
        /**
         * A HashSet keeps one copy of a listener added twice and calls listeners in hash order,
         * not insertion order.
         */
        val listeners: MutableSet<PurchaseListener> =
            HashSet()  //listeners will be notified for every new statuses

        /**
         * Set by launchPurchase and read by processPurchases; before any launch it is empty, so
         * the activation event is just "_activated".
         */
        var eventPrefix = ""

        fun notifyListeners() {
            for (listener in listeners) {
                listener.onSkuDetailsLoaded(skuDetailsList)
            }
        }


        fun launchPurchase(activity: Activity, skuName: String, eventName: String)
        {
            // Appends the sku's short name unless it is unknown or already in eventName: "paywall"
            // with sv_sub_12_months gives "paywall_12m", while "paywall_12m" stays as is.
            eventPrefix = if (getSkuShortName(skuName).isNotEmpty() && (!eventName.contains(getSkuShortName(skuName))))
                    "${eventName}_${getSkuShortName(skuName)}"
                else eventName
            // The click event is sent even when no flow starts because the sku is not loaded or
            // the client is not ready.
            AnalyticsManager.createEvent(activity, "${eventName}_click").send()
            for (skuDetails in skuDetailsList) {
                if (skuDetails.sku == skuName) {
                    val bc = billingClient
                    if (bc != null && bc.isReady) {
                        val buyParams = BillingFlowParams.newBuilder()
                        buyParams.setSkuDetails(skuDetails)
                        bc.launchBillingFlow(activity, buyParams.build())
                    }
                }
            }
        }


        fun formatPricePerUnit(context: Context, skuDetails: SkuDetails, monthCount: Int): String {
            val pricePerLabel = context.getString(R.string.per)
            // Spreads the price over the caller's month count: 59,990,000 micros over 12 months
            // gives about 4.999, shown as 5.00.
            val pricePerUnit = skuDetails.priceAmountMicros.toDouble() / (monthCount.toDouble() * 1000000)
            val formatter = NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat
            // The pattern forces two decimals and drops a leading zero, so 0.5 shows as .50;
            // separators follow the default locale.
            formatter.applyPattern("###.00")
            return skuDetails.priceCurrencyCode + " " + formatter.format(pricePerUnit) + " / " + pricePerLabel
        }

        fun formatTrialLabel(context: Context, skuDetails: SkuDetails): String {
            val trialLabel = context.getString(R.string.days_of_free, getTrialDays(skuDetails))
            return trialLabel
        }

        /**
         * Multiplies the unit's day count by the number in the period: P3D gives 1 * 3 = 3, P1W
         * gives 7 * 1 = 7.
         */
        fun getTrialDays(skuDetails: SkuDetails): Int {
            val trialPeriod = skuDetails.freeTrialPeriod
            val multiplier = getUnitDays(trialPeriod)
            val count = parseCount(trialPeriod)
            return multiplier * count
        }



        private fun notifyPurchaseStatus(isSubscribed: Boolean, showToast: Boolean) {
            for (listener in listeners) {
                listener.onPurchaseStatusChanged(isSubscribed, showToast)
            }
        }

        /**
         * Returns true only on the non-reporting path when a purchase first enables the
         * subscription; the reporting and clearing paths return false.
         */
        fun processPurchases(
            context: Context,
            purchasesList: List<Purchase>?,
            reportFirebase: Boolean
        ): Boolean {
            // A non-empty list with no purchased known sku changes nothing; only a null or empty
            // list clears the subscription.
            if (purchasesList != null && purchasesList.size > 0) {
                for (purchase in purchasesList) {
                    // Only the first sku of each purchase is checked, and its position in
                    // subscriptionSkus is also used as the position in skuDetailsList.
                    val purchaseIndex = subscriptionSkus.indexOf(purchase.skus[0])
                    if (purchaseIndex >= 0 && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // Runs for every purchased known sku, reported or not; Google Play refunds
                        // purchases left unacknowledged for three days.
                        acknowledgePurchase(purchase)
                        if (reportFirebase && purchaseIndex < skuDetailsList.size) {
                            ChartmogulTracker.trackPurchase(context, purchase)
                            val details = skuDetailsList[purchaseIndex]
                            val logger = AppEventsLogger.newLogger(context)
                            // subscriptionSkus[2] is the trial sku, so its purchase also logs the
                            // trial start events before the regular subscribe event.
                            if (purchase.skus[0] == Companion.subscriptionSkus[2])
                            {
                                logger.logEvent("StartTrial")
                                AnalyticsManager.createEvent(context, "start_trial_activated").send()
                            }
                            logger.logEvent("Subscribe")
                            try {
                                // Micros are divided by one million, so 9,990,000 becomes 9.99;
                                // the catch keeps a Flurry failure from skipping the activation
                                // steps below.
                                FlurryAgent.logPayment(
                                    details.title,
                                    details.sku,
                                    1,
                                    details.priceAmountMicros.toDouble() / 1000000,
                                    details.priceCurrencyCode,
                                    purchase.orderId,
                                    null
                                )
                            } catch (e: Exception) {
                                Log.e("PurchasesManager", "Failed to report purchase to flurry.", e)
                            }
                            SharedPrefsHelper.enableSubscription(purchase.skus[0])
                            // Uses the prefix from the last launchPurchase, e.g.
                            // "paywall_12m_activated".
                            AnalyticsManager.createEvent(context, "${eventPrefix}_activated").send()
                            notifyPurchaseStatus(true, true)
                            context.applicationContext.sendBroadcast(
                                Intent("com.vellenor.secretvpn.SUBSCRIPTION_ACTION")
                                    .putExtra("com.vellenor.secretvpn.SUBSCRIPTION_EXTRA", true)
                            )
                        } else if (!SharedPrefsHelper.isSubscriptionEnabled) {
                            // Reached when not reporting or when details are missing, and only
                            // while no subscription is stored, so a stored one is not announced
                            // again.
                            SharedPrefsHelper.enableSubscription(purchase.skus[0])
                            notifyPurchaseStatus(true, reportFirebase)
                            // Returns at the first such purchase, so later purchases in the list
                            // are not acknowledged.
                            return true
                        }
                    }
                }
            } else {
                // Both stored subscription keys are removed and listeners are told false.
                SharedPrefsHelper.clearSubscription()
                notifyPurchaseStatus(false, reportFirebase)
            }
            return false
        }

        private fun acknowledgePurchase(purchase: Purchase) {
            // Already acknowledged purchases and a null client are both skipped without an error.
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                acknowledgeParams.setPurchaseToken(purchase.purchaseToken)
                if (billingClient != null) {
                    billingClient!!.acknowledgePurchase(
                        acknowledgeParams.build(),
                        AcknowledgeListener
                    )
                }
            }
        }

        /**
         * The returned client is not stored in billingClient; the caller keeps it and starts its
         * connection, with BillingSetupListener receiving purchase updates.
         */
        fun createBillingClient(context: Context): BillingClient {
            val billingClient = BillingClient.newBuilder(context)
            billingClient.setListener(BillingSetupListener(context))
            // The billing library requires pending-purchase support to be enabled before build().
            billingClient.enablePendingPurchases()
            return billingClient.build()
        }

        fun querySkuDetails(billingClient: BillingClient) {
            // Skips the query when details are loaded or a query is in flight; this method sets
            // skuQueryRunning but never clears it.
            if (skuDetailsList.size == 0 && !skuQueryRunning) {
                skuQueryRunning = true
                val params = SkuDetailsParams.newBuilder()
                params.setType("subs")
                params.setSkusList(subscriptionSkus)
                val skuDetailsParams = params.build()
                billingClient.querySkuDetailsAsync(skuDetailsParams, SkuDetailsQueryListener(billingClient, skuDetailsParams))
            }
        }

        fun queryActivePurchases(context: Context, billingClient: BillingClient) {
            val purchasesList = ArrayList<Purchase>()
            val result = billingClient.queryPurchases("subs")
            // Code 0 is BillingResponseCode.OK; on any other code the list stays empty, so
            // processPurchases clears the stored subscription.
            if (result.responseCode == 0) {
                result.purchasesList?.let { purchasesList.addAll(it) }
            }
            // With reportFirebase false, restored purchases send no analytics and only enable a
            // subscription not yet stored.
            processPurchases(context, purchasesList, false)
        }

        fun findSkuDetails(skuName: String): SkuDetails? {
            for (details in skuDetailsList) {
                if (details.sku == skuName) {
                    return details
                }
            }
            return null
        }

        fun registerLifecycle(context: Application) {
            // Registers an ActivityLifecycleTracker only while no client exists; each call in that
            // state registers another tracker.
            if (billingClient == null) {
                context.registerActivityLifecycleCallbacks(ActivityLifecycleTracker(context))
            }
        }

        fun resetBilling(application: Application) {
            // Ends the old connection before dropping the client, then registers the tracker again
            // since billingClient is now null.
            billingClient?.endConnection()
            billingClient = null
            registerLifecycle(application)
        }

        fun formatPrice(skuDetails: SkuDetails): String {
            val multiplier = getTotalPeriodMultiplier(skuDetails)
            // Converts the full price to a monthly price: P1Y gives 12 * 1 = 12, so 59,990,000
            // micros becomes about 4.999, shown as 5.00.
            val unitPrice = skuDetails.priceAmountMicros.toDouble() / (multiplier * 1000000).toDouble()
            val formatter = NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat
            formatter.applyPattern("###.00")
            return skuDetails.priceCurrencyCode + " " + formatter.format(unitPrice)
        }

        private fun getTotalPeriodMultiplier(skuDetails: SkuDetails): Double {
            return getPeriodUnitMultiplier(skuDetails.subscriptionPeriod) * parseCount(
                skuDetails.subscriptionPeriod
            )
        }

        private fun getPeriodUnitMultiplier(period: String): Double {
            var multiplier = 1.0
            // Reads only the last letter: Y counts 12 months, M one, D 0.33, and any other letter
            // such as W one month.
            when (period[period.length - 1].lowercaseChar()) {
                'y' -> {
                    multiplier = 12.0
                }

                'm' -> {
                    multiplier = 1.0
                }

                'd' -> {
                    multiplier = 0.33
                }
            }
            return multiplier
        }

        private fun getUnitDays(period: String): Int {
            var multiplier = 7
            // M counts 30 days and D one day; any other last letter, including W, counts 7.
            when (period[period.length - 1].lowercaseChar()) {
                'm' -> {
                    multiplier = 30
                }

                'd' -> {
                    multiplier = 1
                }
            }
            return multiplier
        }

        private fun parseCount(period: String): Int {
            // Drops every non-digit and reads the rest, so P12M gives 12; with no digits left the
            // count falls back to 7.
            val digits = period.replace("\\D+".toRegex(), "")
            var count = 7
            try {
                count = digits.toInt()
            } catch (ignored: Exception) {
            }
            return count
        }

        private fun getSkuShortName(skuName: String): String {
            // Unknown skus map to an empty string, which leaves eventPrefix equal to the event
            // name in launchPurchase.
            return when (skuName) {
                subscriptionSkus[0] -> "1m"
                subscriptionSkus[1] -> "12m"
                subscriptionSkus[2] -> "trial"
                else -> ""
            }
        }
    }
}
