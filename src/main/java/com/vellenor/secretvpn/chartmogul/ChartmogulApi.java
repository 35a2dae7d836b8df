/*
 * Retrofit interface that posts a purchase request body to the purchases path under the client's
 * base URL.
 */
package com.vellenor.secretvpn.chartmogul;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChartmogulApi
{
    @POST("purchases")
    Call<ResponseBody> postPurchase(@Body PurchaseRequest purchaseRequest);
}
