/*
 * Holds the product SKU and purchase token, which Gson writes as product_id and purchase_token
 * inside the purchase_data object.
 */
package com.vellenor.secretvpn.chartmogul;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseDetails
{
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("purchase_token")
    @Expose
    private String purchaseToken;

    public PurchaseDetails(String productId, String purchaseToken)
    {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
