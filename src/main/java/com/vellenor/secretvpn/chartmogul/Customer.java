/*
 * JSON customer object sent with a purchase, with fields that Gson writes under their snake_case
 * names. Both constructors read external_id from a stored preference with the same key. Only the
 * two-argument constructor sets trial_started_at; otherwise that field stays null.
 */
package com.vellenor.secretvpn.chartmogul;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vellenor.secretvpn.billing.SharedPrefsHelper;

public class Customer
{
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("external_id")
    @Expose
    private String externalId;

    @SerializedName("trial_started_at")
    @Expose
    private String trialStartedAt;


    public Customer(String country, String trialStartedAt)
    {
        this.trialStartedAt = trialStartedAt;
        this.country = country;
        externalId = SharedPrefsHelper.Companion.getPref("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "");
    }

    public Customer(String country)
    {
        this.country = country;
        externalId = SharedPrefsHelper.Companion.getPref("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "");
    }


}
