/*
 * Positive-button handler for the terms dialog: logs an agree event if the fragment is still
 * attached, dismisses the dialog, then completes agreement through the fragment.
 */
package com.vellenor.secretvpn.consent

import android.content.DialogInterface
import com.valsalor.analyticsmodule.AnalyticsManager

internal class AgreeClickListener(private val fragment: WelcomeFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.activity?.let {
            AnalyticsManager.createEvent(
                    it, "Consent_Screen_TerOfUse_PopUp_Agree_click").send()
        }
        dialog?.dismiss()
        fragment.completeAgreement()
    }
}
