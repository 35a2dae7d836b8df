/*
 * A clickable text span that opens the terms-of-use URL in a viewer app and logs the click. The
 * analytics event is sent even when no app can open the link.
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager

class TermsOfUseSpan(private val activity: PremiumSlidesActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.app-vendor.example/terms.html")
        )
        // Starts the activity only when some installed app resolves the intent, which avoids
        // ActivityNotFoundException when none does.
        if (intent.resolveActivity(widget.context.packageManager) != null) {
            activity.startActivity(intent)
        }
        AnalyticsManager.createEvent(activity, "Welcome_Screen1_TermsOfUse_click").send()
    }
}
