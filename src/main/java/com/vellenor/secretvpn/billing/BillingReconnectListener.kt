package com.vellenor.secretvpn.billing

import android.app.Activity
import com.android.billingclient.api.B
import com.android.billingclient.api.x

/**
 * The [BillingReconnectListener] class is used for reconnecting the Play Billing Client.
 */

class BillingReconnectListener(private val parent: ActivityLifecycleTracker, private val activity: Activity?) : x {
    private var retryCount = 0
    override fun a(billingResult: B?) {
        // A null result is ignored: no query and no retry.
        billingResult?.let { result ->
            // 0 is the OK response code
            if (result.b() == 0) {
                // Reset so a later disconnect gets the full number of attempts again.
                retryCount = 0
                PurchasesManager.billingClient?.let {
                    PurchasesManager.querySkuDetails(billingClient = it)
                    // Active purchases are queried only when an activity was given.
                    activity?.let { activity ->
                        PurchasesManager.queryActivePurchases(activity, billingClient = it)
                    }
                }
            } else
                a()
        }
    }

    override fun a() {
        // With a limit of 3, at most two reconnects follow the first failure.
        retryCount++
        if (retryCount < 3) {
            // The client is cleared when the last activity is destroyed, so a new one is built
            // from the application.
            if (PurchasesManager.billingClient == null) {
                PurchasesManager.billingClient = PurchasesManager.createBillingClient(parent.application)
            }
            PurchasesManager.billingClient?.a(this)
        }
    }
}
