/*
 * A CardView that turns a lighter shade while touched, and can take its corner radius from its
 * laid-out height. onTouchEvent swaps the shown color between defaultColor and pressedColor
 * through the superclass setter, so neither stored color changes. Clicks are performed by the view
 * itself and passed on to clickListener. Public color changes go through setCardBackgroundColor,
 * which also recomputes the pressed shade. setEnabled uses the pressed shade as the disabled look.
 */
package com.vellenor.secretvpn.views

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.cardview.widget.CardView

import com.vellenor.secretvpn.R

import kotlin.math.min

class ClickableCardView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : CardView(context, attrs, defStyleAttr), View.OnClickListener {
    private var defaultColor: Int
    private var pressedColor: Int
    /**
     * Set by a move that lands outside the bounds, so the next move restores the default color.
     */
    private var pressed = false
    /**
     * Keeps that restore to a single call per gesture; both flags reset on up or cancel.
     */
    private var pressedApplied = false
    private var clickListener: View.OnClickListener? = null
    /**
     * -1 means no percentage was given, and then CardView keeps its own radius.
     */
    private var radiusPercent = -1f

    // The constructor a layout file inflates through, with CardView's own default style.
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.cardViewStyle)

    init {
        // Attribute index 0 holds the radius percentage; a missing value reads as -1.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickableCardView, defStyleAttr, R.style.MintViewStyle)
        radiusPercent = typedArray.getFloat(0, -1f)
        if (radiusPercent != -1f) {
            if (radiusPercent < -1) {
                radiusPercent = 0f
            } else if (radiusPercent > 100) {
                radiusPercent = 100f
            }
            // The radius needs the laid-out height, so it is set on the first global layout, after
            // which the listener removes itself.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    // Corner radius as a percentage of half the height
                    if (height != 0) {
                        // For example, a height of 200 and a percentage of 50 give 100 * 0.5, a
                        // radius of 50.
                        radius = height / 2f * (radiusPercent / 100)
                    }
                }
            })
        }
        typedArray.recycle()
    }

    init {
        // Runs after the attribute block, so the color from XML or style becomes the default.
        defaultColor = cardBackgroundColor.defaultColor
        pressedColor = lighten(defaultColor, lightenPercent.toFloat())
        // Registering itself makes the card clickable, so super.onTouchEvent performs the click
        // and onClick forwards it; the overridden setOnClickListener only stores the outer
        // listener.
        super.setOnClickListener(this)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            useCompatPadding = true
        }
    }

    override fun onClick(v: View) {
        if (clickListener != null) {
            clickListener!!.onClick(v)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (isEnabled) {
                // Calling the superclass setter here and below leaves defaultColor and
                // pressedColor untouched.
                super.setCardBackgroundColor(pressedColor)
            }
            MotionEvent.ACTION_MOVE -> if (isEnabled) {
                if (pressed && !pressedApplied) {
                    super.setCardBackgroundColor(defaultColor)
                    pressedApplied = true
                }
                pressed = !isPointInside(event)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (isEnabled) {
                    super.setCardBackgroundColor(defaultColor)
                }
                pressed = false
                pressedApplied = false
            }
        }
        return handled
    }

    override fun setCardBackgroundColor(color: Int) {
        super.setCardBackgroundColor(color)
        defaultColor = color
        pressedColor = lighten(defaultColor, lightenPercent.toFloat())
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled card shows the lighter pressed shade, and enabling it restores the stored
        // default.
        super.setCardBackgroundColor(if (enabled) defaultColor else pressedColor)
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    private fun isPointInside(event: MotionEvent): Boolean {
        return event.x >= 0f && event.x <= width && event.y >= 0f && event.y <= height
    }

    /**
     * Color.rgb builds a fully opaque color, so any alpha in the original is dropped.
     */
    private fun lighten(color: Int, fraction: Float): Int {
        var red = Color.red(color)
        var green = Color.green(color)
        var blue = Color.blue(color)
        red = lightenColor(red, fraction)
        green = lightenColor(green, fraction)
        blue = lightenColor(blue, fraction)
        return Color.rgb(red, green, blue)
    }

    /**
     * Moves the component the given percent of the way toward 255; with 50, a component of 100
     * becomes round(100 + 155 * 0.5) = 178.
     */
    private fun lightenColor(component: Int, fraction: Float): Int {
        return min(
            Math.round(component + (255 - component) * (fraction / 100)),
            255
        )
    }

    companion object {
        private const val TAG = "ClickableCardView"
        /**
         * Shared by every instance rather than set per view.
         */
        private var lightenPercent = 50
    }
}
