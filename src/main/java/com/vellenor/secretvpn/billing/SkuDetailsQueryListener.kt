/*
 * Receives the SKU details response for a stored query: on OK it appends the returned details to
 * PurchasesManager's shared list, clears the running flag and notifies listeners; otherwise it
 * reissues the same query with itself as callback.
 */
package com.vellenor.secretvpn.billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * The [SkuDetailsQueryListener] class receives SKU details from Google Play and retries the query on failure.
 */

class SkuDetailsQueryListener(
    private val billingClient: BillingClient,
    private val params: SkuDetailsParams
) : SkuDetailsResponseListener {
    /**
     * Counts failed responses; the third failure stops retrying and clears the running flag
     * without notifying, so there are at most two retries.
     */
    private var retryCount = 0
    override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
        billingResult?.let {
            Log.w(
                "PurchasesManager",
                "Got response from google play. Response code: ${billingResult.responseCode}, listSize: ${
                    list?.size
                }"
            )
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null list still counts as success: the flag is cleared and listeners are
                // notified.
                list?.let { PurchasesManager.skuDetailsList.addAll(it) }
                PurchasesManager.skuQueryRunning = false
                PurchasesManager.notifyListeners()
            } else {
                retryCount++
                if (retryCount < 3)
                    billingClient.querySkuDetailsAsync(params, this)
                else
                    PurchasesManager.skuQueryRunning = false
            }
        }
    }
}
