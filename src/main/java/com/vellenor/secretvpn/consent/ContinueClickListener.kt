/*
 * Forwards continue-button taps to the fragment, which chooses between completing agreement and
 * showing the dialog.
 */
package com.vellenor.secretvpn.consent

import android.view.View

internal class ContinueClickListener(
        private val fragment: WelcomeFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.onContinueClicked()
    }
}
