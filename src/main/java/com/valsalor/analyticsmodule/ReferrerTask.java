/*
 * Turns the install referrer's utm_source and utm_medium into one attribution event, sent through
 * the safe builder so it goes out even before initialization.
 */
package com.valsalor.analyticsmodule;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

class ReferrerTask implements Runnable {
    final Intent intent;
    final Context context;

    ReferrerTask(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        final Map<String, String> referrerParams = AnalyticsManager.parseReferrer(intent);

        String utmSource = AnalyticsManager.getOrDefaultValue(referrerParams, "utm_source", "");
        String utmMedium = AnalyticsManager.getOrDefaultValue(referrerParams, "utm_medium", "");

        // Both values are needed; if either is missing or empty, only a warning is logged.
        if (!utmSource.isEmpty() && !utmMedium.isEmpty()) {
            // With source "news", medium "email" and prefix "app_", this builds
            // "news_to_app_email_install". createSafeEvent then prepends the prefix again, giving
            // "app_news_to_app_email_install", which at 29 characters is under the 40 cap.
            String eventNameForAttribution = utmSource + "_to_" + AnalyticsManager.eventPrefix + utmMedium + "_install";
            Log.i("BGNAnalytics", "Found referrer, generated key: " + eventNameForAttribution);
            AnalyticsManager.createSafeEvent(context, eventNameForAttribution).send();
        } else {
            Log.w("BGNAnalytics", "Referrer broadcast has wrong generated key. Skipping logging.");
        }
    }
}
