/*
 * A clickable text span that opens the privacy policy URL in a viewer app and logs the click. The
 * analytics event is sent even when no app can open the link.
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager

class PrivacyPolicySpan(private val activity: PremiumSlidesActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.app-vendor.example/privacy.html")
        )
        // With no app able to handle the URL, nothing is started, so startActivity cannot throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(widget.context.packageManager) != null) {
            activity.startActivity(intent)
        }
        AnalyticsManager.createEvent(activity, "Welcome_Screen1_PrivacyPolicy_click").send()
    }
}
