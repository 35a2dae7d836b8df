/*
 * Broadcast receiver that reads the event prefix from the app's manifest meta-data and initializes
 * analytics with it if that has not happened yet. It then hands the referrer intent to the
 * tracking path.
 */
package com.valsalor.analyticsmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, @Nullable Intent intent) {
        Log.i("ReferrerReceiver", "Referrer broadcast received.");
        try {
            // Without meta-data, nothing is initialized or tracked.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String eventKey = "";

            if (info.metaData != null) {
                eventKey = info.metaData.getString("eventPrefix", "");
                Log.w("ReferrerReceiver", "Event key: " + eventKey);
                // Initializes only with a non-empty prefix and only once, since isInitialized
                // becomes true after any initialize.
                if (!eventKey.isEmpty() && !AnalyticsManager.isInitialized()) {
                    Log.i("ReferrerReceiver", "BGNAnalytics initialize called.");
                    AnalyticsManager.initializeWithKey(context, eventKey);
                } else {
                    Log.w("ReferrerReceiver", "BGNAnalytics initialize skipped. Data:\n" +
                            "Event key empty: " + eventKey.isEmpty() + ", " +
                            "BGNAnalytics initialized: " + AnalyticsManager.isInitialized());
                }

                // Runs whenever meta-data exists, even when the prefix is empty and nothing was
                // initialized; the install event then carries no prefix.
                AnalyticsManager.trackReferrer(context, intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ReferrerReceiver", "An exception occured: ", e);
        }

    }
}
