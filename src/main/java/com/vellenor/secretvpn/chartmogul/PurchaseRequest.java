/*
 * Top-level JSON body of the purchases call, made of a purchase_data object and a customer object,
 * both set once by the constructor.
 */
package com.vellenor.secretvpn.chartmogul;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseRequest
{
    @SerializedName("purchase_data")
    @Expose
    private PurchaseDetails purchaseData;
    @SerializedName("customer")
    @Expose
    private Customer customer;

    public PurchaseRequest(PurchaseDetails purchaseData, Customer customer)
    {
        this.purchaseData = purchaseData;
        this.customer = customer;
    }
}
