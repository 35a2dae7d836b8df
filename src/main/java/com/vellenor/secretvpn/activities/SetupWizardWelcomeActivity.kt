/*
 * Hosts the consent step of the setup wizard: it logs the consent screen view, inflates the wizard
 * layout and puts a WelcomeFragment in its container.
 */
package com.vellenor.secretvpn.activities

import android.os.Bundle
import com.valsalor.analyticsmodule.AnalyticsActivity
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.consent.WelcomeFragment

class SetupWizardWelcomeActivity : AnalyticsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.createEvent(
            this@SetupWizardWelcomeActivity,
            "Consent_Screen_view"
        )
            .send()
        setContentView(R.layout.activity_setup_wizard)

        // replace removes any fragment already in the container, and commit schedules the change
        // rather than running it at once.
        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragment_container, WelcomeFragment())
            commit()
        }
    }

    /**
     * Back moves the task to the background instead of closing the wizard.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    companion object
}
