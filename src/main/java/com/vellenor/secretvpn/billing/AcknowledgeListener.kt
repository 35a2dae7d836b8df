/*
 * Singleton callback for purchase acknowledgement that only logs the response code and debug
 * message under the PurchasesManager tag, with no further action.
 */
package com.vellenor.secretvpn.billing

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object AcknowledgeListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.i(
            "PurchasesManager",
            "Purchase acknowledged. Response code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}"
        )
    }
}
