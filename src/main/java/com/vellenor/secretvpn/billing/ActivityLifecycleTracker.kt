/*
 * Ties the billing client's lifetime to activities: the first activity created with no client
 * present creates it and starts its connection, and the client is ended and cleared once the count
 * of live activities drops back to zero. Activities implementing the purchase listener interface
 * are registered while started and removed when stopped. On start they get an active-purchase
 * query if the client is ready, and a notification if SKU details are already loaded.
 */
package com.vellenor.secretvpn.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Listens to Activity life cycle operations and initialise the billing client
 * along with connection and re-connections.
 */

class ActivityLifecycleTracker(val application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Activities created minus activities destroyed; when it reaches zero the client is ended.
     */
    private var activityCount: Int = 0

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        if (activity is PurchasesManager.PurchaseListener) {
            PurchasesManager.listeners.add(activity)
            val billingClient = PurchasesManager.billingClient
            // Purchases are queried only when a client exists and it is ready.
            if (billingClient != null && billingClient.isReady) {
                PurchasesManager.queryActivePurchases(activity, billingClient)
            }
            if (PurchasesManager.skuDetailsList.size > 0) {
                PurchasesManager.notifyListeners()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {
        if (activity is PurchasesManager.PurchaseListener) {
            PurchasesManager.listeners.remove(activity)
        }
    }

    public override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCount++
        if (PurchasesManager.billingClient == null) {
            // A client is created only when none exists, so later activities reuse it; the
            // reconnect listener keeps the creating activity for its first purchase query.
            PurchasesManager.billingClient = PurchasesManager.createBillingClient(application)
            PurchasesManager.billingClient?.let {
                it.startConnection(BillingReconnectListener(this, activity))
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityCount--
        if (activityCount == 0) {
            PurchasesManager.billingClient?.endConnection()
            PurchasesManager.billingClient = null
        }
    }
}
