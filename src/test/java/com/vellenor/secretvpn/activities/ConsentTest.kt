/*
 * Robolectric tests for the consent screen that a first launch leads to, and for what MainActivity
 * does once consent is given. wizard() launches MainActivity and checks that it started
 * SetupWizardWelcomeActivity with FLAG_ACTIVITY_CLEAR_TASK. It then launches that activity with
 * the very intent it received. The tests advance the clock with Host.idle to reveal views step by
 * step, find the links in a text by the phrase each ClickableSpan covers, and drain the
 * started-activity queue to find the MainActivity start. Agreement is read back from
 * SharedPrefsHelper under "privacy_policy_agreed".
 */
package com.vellenor.secretvpn.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.app.AlertDialog
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    /**
     * Fails the test unless MainActivity, with no stored consent, sends the user to the consent
     * screen and clears the task so that screen ends up alone in it.
     */
    private fun wizard(): SetupWizardWelcomeActivity {
        val main = Host.launch(MainActivity::class.java).get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SetupWizardWelcomeActivity::class.java.name, started.component!!.className)
        // Infix and binds tighter than !=, so the flags are masked before the comparison.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        return Host.launch(SetupWizardWelcomeActivity::class.java, started).get()
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private fun visible(activity: SetupWizardWelcomeActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Keys each ClickableSpan by the text it covers; two spans over the same phrase would leave
     * one entry, since associateBy keeps the last.
     */
    private fun spans(text: CharSequence): Map<String, ClickableSpan> = (text as Spanned).let { s ->
        s.getSpans(0, s.length, ClickableSpan::class.java).associateBy { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() }
    }

    /**
     * Pops started intents until one targets MainActivity, throwing the others away; returns null
     * once the queue runs dry.
     */
    private fun startedMainActivity(activity: SetupWizardWelcomeActivity): Intent? {
        var intent = shadowOf(activity).nextStartedActivity
        while (intent != null && intent.component?.className != MainActivity::class.java.name) intent = shadowOf(activity).nextStartedActivity
        return intent
    }

    @Test
    fun firstLaunchShowsTheConsentScreenStepByStep() {
        val activity = wizard()
        assertTrue(visible(activity, R.id.icon_image) && visible(activity, R.id.subtitle_text))
        assertFalse(visible(activity, R.id.welcome_text) || visible(activity, R.id.continue_button) || visible(activity, R.id.card_view))
        // At 1200 ms the welcome text joins; at 2400 ms the continue button and the card follow.
        Host.idle(1200)
        assertTrue(visible(activity, R.id.welcome_text))
        assertFalse(visible(activity, R.id.continue_button))
        Host.idle(1200)
        assertTrue(visible(activity, R.id.continue_button) && visible(activity, R.id.card_view))
    }

    @Test
    fun termsLinksCoverTheirPhrasesAndOpenTheBrowserWhenThereIsOne() {
        val activity = wizard()
        val terms = activity.findViewById<TextView>(R.id.terms_text)
        val links = spans(terms.text)
        assertEquals(setOf("Terms of Use", "Privacy Policy"), links.keys)

        // Nothing on the device handles the page yet, so the click starts no activity.
        links.getValue("Privacy Policy").onClick(terms)
        assertNull(shadowOf(activity).nextStartedActivity)
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/terms.html"))
        // Once a browser resolves the page, Terms of Use starts a view intent with the same URI.
        shadowOf(activity.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" }
        })
        links.getValue("Terms of Use").onClick(terms)
        assertEquals(page.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun continueUncheckedAsksInADialogAndAgreeOpensTheMainScreen() {
        val activity = wizard()
        // Two 1200 ms steps, so the continue button is shown before it is clicked.
        Host.idle(2400)
        activity.findViewById<View>(R.id.continue_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(setOf("Terms of Use", "Privacy Policy"), spans(dialog.findViewById<TextView>(android.R.id.message)!!.text).keys)

        // Declining only closes the dialog: the screen stays and no agreement is stored.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle(100)
        assertFalse(dialog.isShowing || activity.isFinishing)
        assertFalse(SharedPrefsHelper.getValue("privacy_policy_agreed", false))

        // Each click opens a new dialog, so the latest one is fetched again.
        activity.findViewById<View>(R.id.continue_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle(100)
        assertTrue(SharedPrefsHelper.getValue("privacy_policy_agreed", false))
        assertEquals("com.vellenor.secretvpn.FROM_CONSENT", startedMainActivity(activity)!!.action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun continueCheckedGoesStraightOnAndBackOnlyHidesTheTask() {
        val activity = wizard()
        // Back on the consent screen does not finish it, even before the reveal.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        Host.idle(2400)
        // With the box ticked, continue skips the dialog.
        activity.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        activity.findViewById<View>(R.id.continue_button).performClick()
        assertNotNull(startedMainActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterConsentANonSubscriberSeesThePremiumScreenOnTop() {
        // No premium screen is open from an earlier test.
        Host.launch(PremiumScrollActivity::class.java).pause().stop().destroy()
        // Consent is stored first, so main does not send the user back to the consent screen; the
        // FROM_CONSENT action is the one the consent screen sends.
        Host.agreePrivacy()
        val main = Host.launch(MainActivity::class.java, Intent(Host.app, MainActivity::class.java).setAction("com.vellenor.secretvpn.FROM_CONSENT")).get()
        // generateSequence stops at the first null, so this drains every start that MainActivity
        // queued.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.contains(PremiumScrollActivity::class.java.name))
        assertFalse(started.contains(SetupWizardWelcomeActivity::class.java.name))
    }
}
