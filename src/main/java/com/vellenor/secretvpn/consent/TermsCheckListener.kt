/*
 * Stateless singleton shared by any checkbox it is attached to; it logs an analytics event only
 * when the box becomes checked, never when it is unchecked.
 */
package com.vellenor.secretvpn.consent

import android.widget.CompoundButton
import com.valsalor.analyticsmodule.AnalyticsManager

internal object TermsCheckListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            AnalyticsManager.createEvent(buttonView.context, "Consent_Screen_TermOfUse_check").send()
        }
    }

}
