/*
 * Drives a two-view crossfade from a ValueAnimator: on each frame the animated float becomes the
 * first view's alpha, and its distance below startAlpha becomes the second view's alpha, both
 * clamped to 0..1.
 */
package com.vellenor.secretvpn.activities

import android.animation.ValueAnimator
import android.view.View

class AlphaCrossfadeListener internal constructor(
    private val activity: MainActivity,
    private val firstView: View,
    private val secondView: View
) : ValueAnimator.AnimatorUpdateListener {

    private var startAlpha = 1.0f

    override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
        // Frames are skipped while the activity is finishing or not resumed, so the views keep
        // their last alpha.
        if (valueAnimator != null && !activity.isFinishing && activity.isResumed) {
            val floatValue = valueAnimator.animatedValue as Float
            // With startAlpha 1, an animated value of 0.3 gives 0.7, so the two alphas sum to 1
            // while the value stays within 0..1.
            var startToEnd = startAlpha - floatValue

            var endValue = floatValue
            if (endValue > 1f) {
                endValue = 1f
            } else if (endValue < 0f) {
                endValue = 0f
            }

            if (startToEnd > 1f) {
                startToEnd = 1f
            } else if (startToEnd < 0f) {
                startToEnd = 0f
            }

            firstView.alpha = endValue
            secondView.alpha = startToEnd
        }
    }
}
