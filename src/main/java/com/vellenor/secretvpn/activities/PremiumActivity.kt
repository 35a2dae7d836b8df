/*
 * Shows the subscription offer screen. onCreate reads an optional redirect tag from the launching
 * intent and logs one screen-view event. onResume wires the three purchase buttons. The
 * PurchasesManager.PurchaseListener callbacks fill in the monthly prices and close the screen once
 * premium is active. Purchases go through the private launchPurchase, which the companion exposes
 * to outside callers, so every purchase source is tagged with the redirect extra the same way.
 */
package com.vellenor.secretvpn.activities

import android.os.Bundle
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.PurchasesManager
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.ui.BaseActivity
import com.vellenor.secretvpn.views.ClickableFrameLayout

class PremiumActivity : BaseActivity(), PurchasesManager.PurchaseListener {
    private val subscriptionEnabled = SharedPrefsHelper.getValue("subscription_enabled", false)

    /**
     * Stays empty when the intent carries no redirect extra, which makes launchPurchase pass the
     * source tag unchanged.
     */
    private var redirectExtra = ""

    override fun getLayoutId(): Int = R.layout.activity_premium

    private fun setupButtons() {
        // Each button is looked up with a null check, so a layout without one of these ids skips
        // that button instead of crashing.
        val oneMonthButton = findViewById<ClickableFrameLayout>(R.id.one_month_button)
        if (oneMonthButton != null) {
            oneMonthButton.setOnClickListener(OneMonthClickListener(this))
        }

        val sub12m = findViewById<ClickableFrameLayout>(R.id.twelve_months_button)
        if (sub12m != null) {
            sub12m.setOnClickListener(Sub12MonthClickListener(this))
        }

        val startTrialButton = findViewById<ClickableFrameLayout>(R.id.try_free_button)
        if (startTrialButton != null) {
            startTrialButton.setOnClickListener(StartTrialClickListener(this))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // A missing extra (null) becomes the empty string, keeping redirectExtra non-null for
            // the length check in launchPurchase.
            redirectExtra = intent.getStringExtra("com.vellenor.secretvpn.REDIRECT_EXTRA") ?: ""
        }

        AnalyticsManager.createEvent(this, "Subscription_Screen_view").send()
    }

    override fun onResume() {
        super.onResume()

        // Buttons are wired on every resume, not once in onCreate; each call replaces the previous
        // click listeners with new ones.
        setupButtons()
    }

    /**
     * Launches the purchase. The source tag carries the redirect extra as a prefix when present:
     * redirect "menu" with src "x" gives "menu_x".
     */
    private fun launchPurchase(src: String, sku: String) {
        if (redirectExtra.length > 0) {
            PurchasesManager.launchPurchase(this, sku, "${redirectExtra}_${src}")
        } else {
            PurchasesManager.launchPurchase(this, sku, src)
        }
    }

    /**
     * Only the two known subscription ids update a label; any other SKU in the list is ignored.
     * The last argument is the number of months the price is spread over.
     */
    override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) {
        for (sku in skuDetails) {
            if (sku.sku == "sv_sub_1_month") {
                findViewById<TextView>(R.id.ac_premium_one_month_textview)?.text =
                    PurchasesManager.formatPricePerUnit(this, sku, 1)
            } else if (sku.sku == "sv_sub_12_months") {
                findViewById<TextView>(R.id.ac_premium_twelve_months_textview)?.text =
                    PurchasesManager.formatPricePerUnit(this, sku, 12)
            }
        }
    }

    override fun onPurchaseStatusChanged(premiumEnabled: Boolean, stateChange: Boolean) {
        // Closes the screen only when premium is enabled and the callback reports no state change;
        // other combinations leave the screen open.
        if (premiumEnabled && !stateChange) {
            finish()
        }
    }

    /**
     * Entry point for the listener classes; it starts a purchase and sends no analytics itself.
     */
    companion object {
        @JvmStatic
        fun launchPurchase(activity: PremiumActivity, src: String, sku: String) {
            activity.launchPurchase(src, sku)
        }
    }
}
