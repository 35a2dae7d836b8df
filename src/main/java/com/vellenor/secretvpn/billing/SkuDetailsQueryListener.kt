package com.vellenor.secretvpn.billing

import android.util.Log
import com.android.billingclient.api.B
import com.android.billingclient.api.G
import com.android.billingclient.api.I
import com.android.billingclient.api.J
import com.android.billingclient.api.g_2

/**
 * The [SkuDetailsQueryListener] class receives SKU details from Google Play and retries the query on failure.
 */

class SkuDetailsQueryListener(
    private val billingClient: g_2,
    private val params: I
) : J {
    /**
     * Never reset, so after three failures this listener stops: the first query plus two retries.
     */
    private var retryCount = 0
    override fun a(billingResult: B?, list: MutableList<G>?) {
        // A null result is ignored: no update and no retry.
        billingResult?.let {
            Log.w(
                "PurchasesManager",
                "Got response from google play. Response code: ${billingResult.b()}, listSize: ${
                    list?.size
                }"
            )
            // 0 is the OK response code
            if (billingResult.b() == 0) {
                // Details are appended to what is already held; a null list still notifies with
                // existing details.
                list?.let { PurchasesManager.skuDetailsList.addAll(it) }
                PurchasesManager.setSubscribed(false)
                PurchasesManager.notifyListeners()
            } else {
                retryCount++
                if (retryCount < 3)
                    billingClient.a(params, this)
                else
                    PurchasesManager.setSubscribed(false)
            }
        }
    }
}
