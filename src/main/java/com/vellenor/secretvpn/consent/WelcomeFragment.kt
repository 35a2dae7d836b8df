/*
 * Consent screen shown before the main activity. onCreateView inflates the layout, binds and hides
 * the views, loads animations, schedules staged reveals and wires the continue button. The logo
 * and subtitle fade in at once, the title appears after 1200 ms, and the button and card after
 * 2400 ms, through runnables that read this fragment's internal fields. Continuing with the box
 * ticked completes agreement directly; otherwise a dialog appears whose agree button reaches the
 * same completion. onDetach clears animations and removes pending callbacks so the delayed
 * runnables do not run against a detached fragment.
 */
package com.vellenor.secretvpn.consent

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.activities.MainActivity
import com.vellenor.secretvpn.billing.SharedPrefsHelper

/**
 * Welcome fragment with animated logo, title, terms checkbox, and continue button.
 */
class WelcomeFragment : Fragment() {

    private var rootView: View? = null
    private var fadeInAnimation: Animation? = null
    /**
     * Internal rather than private so ShowTextRunnable and ShowViewsRunnable can read these
     * animations; each is null until loadAnimations runs.
     */
    internal var textAnimation: Animation? = null
    internal var cardAnimation: Animation? = null
    internal var buttonAnimation: Animation? = null
    private var delayHandler: Handler? = null

    // Views
    private var logoImage: ImageView? = null
    /**
     * Internal so the delayed runnables can read them; the runnables dereference them with !!, so
     * they must be bound before the runnables fire.
     */
    internal var titleText: TextView? = null
    private var subtitleText: TextView? = null
    internal var continueButton: View? = null
    internal var cardView: CardView? = null
    private var termsText: TextView? = null
    private var termsCheckBox: CheckBox? = null

    private var cleanupHandler: Handler? = null
    private var cleanupRunnable: Runnable? = null
    /**
     * Kept so onDetach can remove exactly these posted instances from delayHandler.
     */
    private var showTextRunnable: Runnable? = null
    private var showViewsRunnable: Runnable? = null

    /**
     * Builds the consent sentence with the terms and privacy substrings turned into blue,
     * underlined, clickable links; both the inline terms text and the dialog message use it.
     */
    private fun createPolicySpannable(): Spannable {
        val fullText = getString(R.string.by_continuing_privacy_policy)

        val termsString = getString(R.string.terms_of_use_spannable)

        val policyString = getString(R.string.privacy_policy_spannable)

        // indexOf finds only the first occurrence. For example, if the full text were "By
        // continuing you accept Terms and Policy", "Terms" gives index 25 and a span end of 25 + 5
        // = 30.
        val termsIndex = fullText.indexOf(termsString)
        val policyIndex = fullText.indexOf(policyString)

        val termsSpannableString = SpannableStringBuilder(fullText)
        // If either substring is missing (index -1), no spans are added at all and the plain text
        // is returned.
        if (termsIndex >= 0 && policyIndex >= 0) {
            val termsLink = TermsOfServiceLink(this)
            val policyLink = PrivacyPolicyLink(this)

            termsSpannableString.apply {
                // Exclusive-exclusive bounds mean text inserted at either edge does not extend the
                // link, underline or color.
                setSpan(policyLink, policyIndex, policyIndex + policyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(UnderlineSpan(), policyIndex, policyIndex + policyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(Color.BLUE), policyIndex, policyIndex + policyString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                setSpan(termsLink, termsIndex, termsIndex + termsString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(UnderlineSpan(), termsIndex, termsIndex + termsString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(Color.BLUE), termsIndex, termsIndex + termsString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return termsSpannableString
    }

    /**
     * Loads animation resources.
     */
    private fun loadAnimations() {
        // This runs inside onCreateView, where the fragment is attached, so context is available
        // for loading resources.
        val context = context
        // One fade-in instance is shared by the logo and the subtitle in startIntroAnimations.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        textAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_text)
        cardAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_card)
        buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_button)
    }

    /**
     * Binds views from the layout.
     */
    private fun bindViews() {
        // Requires rootView from onCreateView; every id must exist in the layout because each view
        // is dereferenced with !! right after.
        logoImage = rootView!!.findViewById(R.id.icon_image)
        titleText = rootView!!.findViewById(R.id.welcome_text)
        subtitleText = rootView!!.findViewById(R.id.subtitle_text)
        continueButton = rootView!!.findViewById(R.id.continue_button)
        cardView = rootView!!.findViewById(R.id.card_view)
        termsText = rootView!!.findViewById(R.id.terms_text)
        termsCheckBox = rootView!!.findViewById(R.id.checkBox)

        // Initially invisible
        logoImage!!.visibility = View.INVISIBLE
        // Hidden until the intro animations or delayed runnables make each view visible.
        titleText!!.visibility = View.INVISIBLE
        subtitleText!!.visibility = View.INVISIBLE
        continueButton!!.visibility = View.INVISIBLE
        cardView!!.visibility = View.INVISIBLE

        termsText!!.let {
            it.text = createPolicySpannable()
            // Without LinkMovementMethod the link spans would be drawn but taps would not reach
            // them.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        // The shared singleton listener holds no reference to this fragment.
        termsCheckBox!!.setOnCheckedChangeListener(TermsCheckListener)
    }

    /**
     * Starts the intro animations with delays.
     */
    private fun startIntroAnimations() {
        // Handler() binds to the current thread's looper; onCreateView runs on the main thread, so
        // the posted runnables touch views on the UI thread.
        delayHandler = Handler()

        logoImage!!.let {
            it.startAnimation(fadeInAnimation)
            subtitleText!!.startAnimation(fadeInAnimation)
            it.visibility = View.VISIBLE
            subtitleText!!.visibility = View.VISIBLE
        }

        showTextRunnable = ShowTextRunnable(this)
        showViewsRunnable = ShowViewsRunnable(this)

        // Both delays count from this call: title at 1200 ms, button and card at 2400 ms, which is
        // 1200 ms after the title.
        delayHandler!!.postDelayed(showTextRunnable, 1200L)
        delayHandler!!.postDelayed(showViewsRunnable, 2400L)
    }

    /**
     * Sets up the continue button click listener.
     */
    private fun setContinueClickListener() {
        // bindViews must have run first, or continueButton is null here.
        continueButton!!.setOnClickListener(ContinueClickListener(this))
    }

    /**
     * Handles continue button click.
     */
    internal fun onContinueClicked() {
        // Does nothing when the fragment is detached. The dialog reuses the policy text with live
        // links, and its agree button leads to completeAgreement.
        activity?.let { activity ->
            if (termsCheckBox!!.isChecked) {
                completeAgreement()
            } else {
                val dialog = AlertDialog.Builder(activity)
                        .setTitle(R.string.privacy_policy_dialog_title)
                        .setMessage(createPolicySpannable())
                        .setPositiveButton(R.string.agree, AgreeClickListener(this))
                        .setNegativeButton(android.R.string.cancel, CancelClickListener(this))
                        .create()

                // The message TextView exists only after show(), so its movement method is set
                // afterwards; an exception from either step is swallowed, leaving the user on this
                // screen.
                try {
                    dialog.show()
                    dialog.findViewById<TextView>(android.R.id.message)
                            ?.movementMethod = LinkMovementMethod.getInstance()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Completes the agreement and navigates to the main screen.
     */
    internal fun completeAgreement() {
        // Stores the agreed flag under privacy_policy_agreed, logs the event, starts MainActivity
        // in a fresh task, then finishes the host activity; nothing happens when detached.
        activity?.let { activity ->
            SharedPrefsHelper.putValue("privacy_policy_agreed", true, true)
            
            AnalyticsManager.createEvent(activity, "Consent_Screen_GetStarted_click").send()
            
            // NEW_TASK with CLEAR_TASK replaces the current task, so Back cannot return to the
            // consent screen; the custom action lets the receiver tell where the launch came from.
            startActivity(
                    Intent(activity, MainActivity::class.java)
                            .setAction("com.vellenor.secretvpn.FROM_CONSENT")
                            .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            activity.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_welcome, container, false)

        // Order matters: views are bound before the animations start and before the listener is
        // set, since both dereference the bound views.
        bindViews()
        loadAnimations()
        startIntroAnimations()
        setContinueClickListener()

        // Logged on every view creation, so recreating the view logs the event again.
        AnalyticsManager.createEvent(inflater.context, "GetStarted_view").send()

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("SetupWizardWelcomeFragm", "onDetach!")

        logoImage?.clearAnimation()
        continueButton?.clearAnimation()
        cardView?.clearAnimation()

        // Removes pending reveals so the runnables, which use !! on this fragment's fields, do not
        // run after detach.
        try {
            cleanupHandler?.removeCallbacks(cleanupRunnable)
            delayHandler?.removeCallbacks(showTextRunnable)
            delayHandler?.removeCallbacks(showViewsRunnable)
        } catch (ignored: Exception) {
        }

        // Dropping the references releases the runnables, each of which holds this fragment.
        cleanupRunnable = null
        showTextRunnable = null
        showViewsRunnable = null
        cleanupHandler = null
        delayHandler = null
    }
}
