/*
 * Delayed intro step that starts the title animation and shows the title; titleText must already
 * be bound.
 */
package com.vellenor.secretvpn.consent

import android.view.View

internal class ShowTextRunnable(private val fragment: WelcomeFragment) : Runnable {
    override fun run() {
        fragment.titleText!!.let {
            it.startAnimation(fragment.textAnimation)
            it.visibility = View.VISIBLE
        }
    }
}
