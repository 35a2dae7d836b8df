/*
 * Second delayed intro step: shows the continue button with its animation and the card with its
 * own; both views must be bound before it runs.
 */
package com.vellenor.secretvpn.consent

import android.view.View

internal class ShowViewsRunnable(private val fragment: WelcomeFragment) : Runnable {
    override fun run() {
        fragment.continueButton!!.let {
            it.startAnimation(fragment.buttonAnimation)
            it.visibility = View.VISIBLE
        }
        fragment.cardView!!.let {
            it.visibility = View.VISIBLE
            it.animation = fragment.cardAnimation
        }
    }
}
