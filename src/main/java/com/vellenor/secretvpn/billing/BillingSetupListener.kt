package com.vellenor.secretvpn.billing

import android.content.Context
import com.android.billingclient.api.B
import com.android.billingclient.api.D
import com.android.billingclient.api.F

/**
 * The [BillingSetupListener] class is used for receiving purchase updates from Play Billing and
 * passing them on to [PurchasesManager].
 */

class BillingSetupListener(
    private val context: Context
) : F {
    override fun a(billingResult: B, purchases: MutableList<D>?) {
        // 0 is the OK response code
        if (billingResult.b() == 0 && purchases != null) {
            PurchasesManager.processPurchases(
                context, purchases,
                isPurchasedInitFlow = true
            )
        }
    }
}
