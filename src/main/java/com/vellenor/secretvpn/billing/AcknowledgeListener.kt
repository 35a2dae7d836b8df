package com.vellenor.secretvpn.billing

import android.util.Log
import com.android.billingclient.api.B
import com.android.billingclient.api.c_2

object AcknowledgeListener : c_2 {
    /**
     * Only logs the result; nothing is retried or changed here.
     */
    override fun a(billingResult: B) {
        Log.i(
            "PurchasesManager",
            "Purchase acknowledged. Response code: ${billingResult.b()}, message: ${billingResult.a()}"
        )
    }
}
