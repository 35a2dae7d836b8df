/*
 * A plain LinearLayout subclass, built only from context, attributes and a default style.
 */
package com.vellenor.secretvpn.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class CustomRatingView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
