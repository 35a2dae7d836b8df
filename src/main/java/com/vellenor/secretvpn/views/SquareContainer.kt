/*
 * An ImageView that takes its superclass measurement and then shrinks it to a square on the
 * smaller side.
 */
package com.vellenor.secretvpn.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SquareContainer : ImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, a measured 300 by 200 becomes 200 by 200.
        if (measuredWidth > measuredHeight) {
            super.setMeasuredDimension(measuredHeight, measuredHeight)
        } else {
            super.setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }
}
