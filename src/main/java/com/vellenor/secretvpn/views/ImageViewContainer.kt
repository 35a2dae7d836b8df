/*
 * A RelativeLayout that reports a click only when the tap lands on a nearly opaque pixel of one of
 * its child ImageViews. onTouchEvent records each touch position, and the view registers itself as
 * its own click handler. onClick then maps the last recorded position into each image's background
 * bitmap and tests that pixel's alpha. The list of images is built from direct ImageView children
 * on attach, and it is cleared on detach along with the listener.
 */
package com.vellenor.secretvpn.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

class ImageViewContainer : RelativeLayout, View.OnClickListener {
    val listOfImageViews: ArrayList<ImageView> = ArrayList()
    /**
     * Last touch position in this container's coordinates; each entry is null when the event was
     * null.
     */
    val clickPositions = arrayOf<Float?>(0f, 0f)
    var clickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onClick(v: View?) {
        if (clickListener == null) {
            return
        }
        // Only clicks on a mostly opaque pixel of a visible image are forwarded
        for (imageView in listOfImageViews) {
            // Only images drawn at more than 90% opacity and having a background drawable are
            // tested, in child order.
            if (imageView.alpha > 0.9f && imageView.background != null && clickPositions[0] != null && clickPositions[1] != null) {
                var localX = clickPositions[0]!! - imageView.x
                var localY = clickPositions[1]!! - imageView.y
                val visibleWidth = imageView.width.toFloat()
                val bitmap = (imageView.background as BitmapDrawable).bitmap
                val bitmapWidth = bitmap.width.toFloat()
                val bitmapHeight = bitmap.height.toFloat()
                // Scales view coordinates to bitmap pixels; for example, a 100-pixel-wide view
                // showing a 200-pixel bitmap maps a touch at x 30 to pixel 60.
                localX *= bitmapWidth / visibleWidth
                localY *= bitmapHeight / imageView.height.toFloat()
                // An alpha of at least 216 out of 255, about 85%, counts as a hit, while
                // transparent areas fall through to the next image.
                if (localX >= 0 && localX < bitmapWidth && localY >= 0 && localY < bitmapHeight && Color.alpha(bitmap.getPixel(localX.toInt(), localY.toInt())) >= 216f) {
                    if (clickListener != null) {
                        clickListener!!.onClick(v)
                    }
                    // One tap is one click, however many images lie under it.
                    return
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        listOfImageViews.clear()
        clickListener = null
    }

    // Filled on the UI thread each time the view is attached, as detaching clears the list.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (i in 0 until this@ImageViewContainer.getChildCount()) {
            if (this@ImageViewContainer.getChildAt(i) is ImageView) {
                listOfImageViews.add(this@ImageViewContainer.getChildAt(i) as ImageView)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        clickPositions[0] = event?.x
        clickPositions[1] = event?.y
        return super.onTouchEvent(event)
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    init {
        super.setOnClickListener(this)
    }
}
