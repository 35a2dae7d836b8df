/*
 * Flurry listener that loads the shared advertising id at each session start and sets it as the
 * Flurry user id. An empty id is reported to Crashlytics when Fabric is initialized.
 */
package com.valsalor.analyticsmodule;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

class FlurryUserIdListener implements FlurryAgentListener {
    final Context context;

    FlurryUserIdListener(Context context) {this.context = context;}

    @Override
    public void onSessionStarted() {
        // When started on the main thread, the lookup runs on its own thread, so the id is set
        // after this method returns.
        AnalyticsManager.requestAdvertisingId(context, id -> {
            if (TextUtils.isEmpty(id) && Fabric.isInitialized()) {
                Crashlytics.logException(new NullPointerException("UserID is either null or empty."));
            }

            FlurryAgent.setUserId(id);
        });
    }
}
