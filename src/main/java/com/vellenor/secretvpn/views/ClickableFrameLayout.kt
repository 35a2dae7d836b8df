/*
 * A FrameLayout that shows a pressed drawable from its XML attributes while touched and restores
 * its original background on release. Both drawables are captured in init. Touches switch between
 * them in onTouchEvent, and clicks are performed by the view itself and passed on to the stored
 * clickListener. With no pressed drawable nothing is swapped, apart from the reset to the default
 * on up or cancel.
 */
package com.vellenor.secretvpn.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.vellenor.secretvpn.R

class ClickableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var clickListener: View.OnClickListener? = null
    private var pressed = false
    private var pressedApplied = false
    /**
     * Reads of pressedBackground and the enabled check are taken together under this lock.
     */
    private val lock = Any()
    private var pressedBackground: Drawable? = null
    private var defaultBackground: Drawable? = null

    private fun canShowPressedState(): Boolean {
        synchronized(lock) { return isEnabled && pressedBackground != null }
    }

    override fun onClick(v: View) {
        if (clickListener != null) {
            clickListener!!.onClick(v)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (canShowPressedState()) {
                background = pressedBackground
            }
            MotionEvent.ACTION_MOVE -> if (canShowPressedState()) {
                if (pressed && !pressedApplied) {
                    background = defaultBackground
                    pressedApplied = true
                }
                pressed = !isPointInside(event)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                background = defaultBackground
                pressed = false
                pressedApplied = false
            }
        }
        // Returning true for every event keeps the whole gesture coming to this view, including
        // the up that triggers the click.
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        synchronized(lock) {
            if (pressedBackground != null) {
                // A disabled layout shows the pressed drawable as its disabled look.
                background = if (enabled) defaultBackground else pressedBackground
            }
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    private fun isPointInside(event: MotionEvent): Boolean =
        event.x >= 0f && event.x <= width && event.y >= 0f && event.y <= height

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickableFrameLayout)
        val drawable = typedArray.getDrawable(0)
        if (drawable != null) {
            pressedBackground = drawable
        }
        typedArray.recycle()
        // Read after the superclass constructor has applied any XML background, so this holds that
        // original drawable.
        defaultBackground = background
        super.setOnClickListener(this)
    }
}
