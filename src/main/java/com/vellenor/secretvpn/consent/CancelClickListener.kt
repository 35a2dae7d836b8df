/*
 * Negative-button handler for the terms dialog: logs a cancel event if the fragment is attached,
 * then only dismisses the dialog, so the user stays on the welcome screen.
 */
package com.vellenor.secretvpn.consent

import android.content.DialogInterface
import com.valsalor.analyticsmodule.AnalyticsManager

internal class CancelClickListener(
    private val fragment: WelcomeFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.activity?.let {
            AnalyticsManager.createEvent(
                it, "Consent_Screen_TerOfUse_PopUp_Cancel_click"
            ).send()
        }
        dialog?.dismiss()
    }
}
