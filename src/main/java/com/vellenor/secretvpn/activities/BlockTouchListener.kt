package com.vellenor.secretvpn.activities

import android.view.MotionEvent
import android.view.View

object BlockTouchListener : View.OnTouchListener {
    /**
     * Returning true consumes every touch, so the view gets no further touch handling.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
