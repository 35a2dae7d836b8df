/*
 * Clickable text span that opens the terms of service page, and does nothing when no app on the
 * device can handle the view intent.
 */
package com.vellenor.secretvpn.consent

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

class TermsOfServiceLink(private val host: WelcomeFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/terms.html"))
        if (intent.resolveActivity(widget.context.packageManager) != null) host.startActivity(intent)
    }
}
