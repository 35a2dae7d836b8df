/*
 * Holds a slide's image and title resources, plus a description that only the three-argument
 * constructor sets.
 */
package com.vellenor.secretvpn.adapters

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class PremiumSlideData(@field:DrawableRes val imageRes: Int,
                       @field:StringRes val titleRes: Int) {
    @StringRes
    var descriptionRes: Int? = null
        private set

    constructor(imageRes: Int, titleRes: Int, descriptionRes: Int) : this(imageRes, titleRes) {
        this.descriptionRes = descriptionRes
    }
}
