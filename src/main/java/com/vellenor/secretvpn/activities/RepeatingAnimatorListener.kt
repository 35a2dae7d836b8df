/*
 * Watches the repeating status animation. On each repeat it decides whether to end the animation
 * once the status has settled. On end or cancel it restores the connected or disconnected UI and
 * resets the activity's shared animation flags.
 */
package com.vellenor.secretvpn.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.vellenor.secretvpn.SecretVPN

class RepeatingAnimatorListener internal constructor(private val activity: MainActivity) :
    AnimatorListenerAdapter() {
    private var repeatCount = 0
    override fun onAnimationCancel(animation: Animator?) {
        super.onAnimationCancel(animation)
        if (!activity.animationRunning) finishAnimation()
    }

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        if (!activity.animationRunning) finishAnimation()
    }

    override fun onAnimationRepeat(animation: Animator?) {
        super.onAnimationRepeat(animation)
        val statusView = activity.currentSquare()
        // Reads as (not switching and more than one repeat) or more than 100 repeats. Ending also
        // needs the app to not be connecting and the current square to be nearly opaque.
        if (!activity.switching && repeatCount > 1 || repeatCount > 100) {
            val ap = activity.application as SecretVPN
            if (!ap.connecting) if (statusView != null && statusView.alpha >= 0.9f && animation != null) {
                activity.refreshStatus(false)
                animation.end()
                return
            }
        }
        repeatCount++
    }

    private fun finishAnimation() {
        if (activity.isVpnRunning) {
            activity.showConnectedUi()
        } else {
            activity.showDisconnectedUi()
        }
        repeatCount = 0
        activity.switching = false
        activity.animationRunning = false
        // Removes all listeners, so a later start of colorAnimation does not call this listener or
        // its update listeners again.
        activity.colorAnimation.removeAllListeners()
        activity.colorAnimation.removeAllUpdateListeners()
    }
}
