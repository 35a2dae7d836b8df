package com.vellenor.secretvpn.billing

import android.content.Context
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * The [BillingSetupListener] class is used for receiving purchase updates from Play Billing and
 * passing them on to [PurchasesManager].
 */

class BillingSetupListener(
    private val context: Context
) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // 0 is the OK response code
        if (billingResult.responseCode == 0 && purchases != null) {
            PurchasesManager.processPurchases(
                context, purchases,
                reportFirebase = true
            )
        }
    }
}
