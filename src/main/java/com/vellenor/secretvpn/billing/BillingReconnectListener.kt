/*
 * Handles the billing client's connection setup: on success it resets the retry count, queries SKU
 * details and, if an activity was given, that activity's active purchases; on a failed setup or a
 * disconnect it restarts the connection, recreating the client first if it was cleared.
 */
package com.vellenor.secretvpn.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * The [BillingReconnectListener] class is used for reconnecting the Play Billing Client.
 */

class BillingReconnectListener(private val parent: ActivityLifecycleTracker, private val activity: Activity?) : BillingClientStateListener {
    /**
     * Shared by failed setups and disconnects: counts go 1, 2, 3, and only the first two
     * reconnect, until a successful setup resets it to 0.
     */
    private var retryCount = 0
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        billingResult?.let { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                retryCount = 0
                PurchasesManager.billingClient?.let {
                    PurchasesManager.querySkuDetails(billingClient = it)
                    activity?.let { activity ->
                        PurchasesManager.queryActivePurchases(activity, billingClient = it)
                    }
                }
            } else
                onBillingServiceDisconnected()
        }
    }

    override fun onBillingServiceDisconnected() {
        retryCount++
        if (retryCount < 3) {
            if (PurchasesManager.billingClient == null) {
                PurchasesManager.billingClient = PurchasesManager.createBillingClient(parent.application)
            }
            PurchasesManager.billingClient?.startConnection(this)
        }
    }
}
