package com.vellenor.secretvpn.activities

import android.view.MotionEvent
import android.view.View

/**
 * Returning true consumes every touch, so the view never handles it.
 */
object ConsumingTouchListenerAlt : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
