/*
 * isPremium is fixed at construction: false while a subscription is enabled, otherwise
 * premiumOnly, so rows built earlier keep their value.
 */
package com.vellenor.secretvpn.models

import androidx.annotation.DrawableRes
import com.vellenor.secretvpn.billing.SharedPrefsHelper

class Country(@field:DrawableRes val flagRes: Int,
              val name: String, val ping: Int, premiumOnly: Boolean) {
    val isPremium: Boolean

    init {
        isPremium = if (SharedPrefsHelper.isSubscriptionEnabled) {
            false
        } else premiumOnly
    }
}
