/*
 * Runs BaseFragment.onViewReady once, after the first layout pass. It unregisters itself first,
 * checking isAlive because removing a listener from a dead observer throws.
 */
package com.vellenor.secretvpn.ui

import android.view.View
import android.view.ViewTreeObserver

class FragmentLayoutListener(private val fragment: BaseFragment, private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val observer = view.viewTreeObserver
        if (observer.isAlive) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
        fragment.onViewReady(view)
    }
}
