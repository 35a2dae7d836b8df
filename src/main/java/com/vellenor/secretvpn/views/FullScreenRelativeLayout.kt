/*
 * A RelativeLayout that, when SdkLevel.isMarshmallow() is true, fits system windows but drops the
 * top inset. Content then reaches under the top system bar while the other insets still become
 * padding.
 */
package com.vellenor.secretvpn.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.vellenor.secretvpn.billing.SdkLevel

class FullScreenRelativeLayout : RelativeLayout {
    constructor(context: Context) : super(context) {
        setFitsSystemWindows(SdkLevel.isMarshmallow())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setFitsSystemWindows(SdkLevel.isMarshmallow())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setFitsSystemWindows(SdkLevel.isMarshmallow())
    }

    @TargetApi(23)
    override fun fitSystemWindows(insets: Rect?): Boolean {
        if (SdkLevel.isMarshmallow()) {
            if (insets != null) {
                // The top inset is zeroed before the superclass turns the insets into padding, so
                // no top padding is added.
                insets.top = 0
            }
        }
        return super.fitSystemWindows(insets)
    }
}
