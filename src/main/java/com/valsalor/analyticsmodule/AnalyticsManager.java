/*
 * Sends analytics events to Firebase, Tracker and Flurry, and manages the shared advertising id
 * used as the user id. Callers initialize once. That stores the event prefix in a static field,
 * configures each optional backend and starts the advertising id lookup. Later they build events
 * with EventBuilder, add parameters and call send. send hands the parameter list to a new
 * AnalyticsManager, which keeps only a weak reference to the context and dispatches on a worker
 * thread when called from the main thread. The referrer and redirection helpers turn intent extras
 * into event names and send them through the same builder path.
 */
package com.valsalor.analyticsmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public class AnalyticsManager {
    // Once initialized, this holds the prefix plus a trailing underscore, so "app" becomes "app_";
    // before that it stays empty, which is what isInitialized checks. It is volatile because
    // worker threads read it while initialize writes it.
    static volatile String eventPrefix = "";
    // Process-wide cache filled by loadAdvertisingId; once it is non-empty, later lookups return
    // it without touching preferences or Play services.
    private static String advertisingId;
    // Per-instance monitor around dispatchEvent; send creates a new instance each time, so
    // separate sends do not share it.
    private final Object lock = new Object();

    // Sets up only Firebase and the advertising id lookup: no Tracker guid, no Flurry key, no
    // caller callback and no Fabric.
    public static void initializeWithKey(Context context, String eventKey) {
        initializeFull(context, eventKey, null, null, null, false);
    }

    // Passes an empty app id with checks ignored, so the builder is never disabled and the name
    // still gets the current static prefix, even before initialization.
    static EventBuilder createSafeEvent(Context context, String event) {
        return new EventBuilder(context, context, true, "", sanitizeKey(event));
    }

    // Caps event names at 40 characters; for prefix "app_" plus a 50-character name, only the
    // first 40 characters of the joined string remain.
    private static String truncateKey(String key) {
        return key.length() > 40 ? key.substring(0, 40) : key;
    }

    // Uses the static prefix as the app id, so before initialization the builder is disabled and
    // its calls do nothing.
    public static EventBuilder createEvent(Context context, String eventName) {
        return buildEvent(context, context, eventPrefix, eventName);
    }

    private static boolean hasReferrerExtra(Intent intent) {
        if (intent == null) return false;

        return !TextUtils.isEmpty(intent.getStringExtra("referrer"));
    }

    // Splits on '&' and URL-decodes each name and value around the first '='; "a=1&b=x%20y" gives
    // a→"1", b→"x y". A part without '=' makes substring throw, which ends parsing and returns
    // only the pairs read before it; a repeated name keeps its last value.
    private static Map<String, String> parseReferrerParams(String referrer) {
        final Map<String, String> referrerParams = new LinkedHashMap<>();
        try {
            for (String param : referrer.split("&")) {
                int eqIndex = param.indexOf("=");
                referrerParams.put(URLDecoder.decode(param.substring(0, eqIndex), "UTF-8"), URLDecoder.decode(param.substring(eqIndex + 1), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return referrerParams;
    }

    // True once any initialize has run, since the stored prefix then ends in '_' and is never
    // empty.
    public static boolean isInitialized() {
        return eventPrefix != null && !eventPrefix.isEmpty();
    }

    // From the main thread the callback runs later on a worker thread; from any other thread it
    // runs before this returns.
    static void requestAdvertisingId(Context context, AdIdCallback callback) {
        runOnBackground(() -> loadAdvertisingId(context, callback));
    }

    // A present key mapped to null returns null, not the default.
    static <T> T getOrDefaultValue(Map<String, T> extra, String key, T def) {
        if (extra == null) return def;
        return extra.containsKey(key) ? extra.get(key) : def;
    }

    // Always logs to Firebase, logs to Tracker only when it is configured, and attempts Flurry
    // whether or not a session is active. If the weak context was cleared, nothing is sent, and
    // the loss is reported to Crashlytics when Fabric is initialized.
    private void dispatchEvent(@NonNull WeakReference<Context> contextWeakReference, String eventKey, List<EventParam> events) {
        synchronized (lock) {
            if (contextWeakReference.get() != null) {
                sendToFirebase(FirebaseAnalytics.getInstance(contextWeakReference.get()), eventKey, events);

                if (Tracker.isConfigured()) {
                    sendToFreeAnalytics(eventKey, advertisingId, events);
                } else {
                    Log.w("BGNAnalytics", "Free App Analytics is not configured, skipping logging to Free App Analytics.");
                }

                boolean flurryReport;
                if (FlurryAgent.isSessionActive()) {
                    flurryReport = sendToFlurry(eventKey, events);
                } else {
                    flurryReport = sendToFlurry(eventKey, events);
                    Log.w("BGNAnalytics", "App is at background, trying to log without activity init.");
                }

                // Firebase is reported as true since sendToFirebase returns no status; the Flurry
                // flag says whether Flurry recorded the event.
                Log.i("BGNAnalytics", "Event sending to analytics with key: " + eventKey + ", events (key, value): " + formatEvents(events) + "\n" +
                        "FirebaseAnalytics: " + true + ", FreeAnalytics: " + Tracker.isConfigured() + ", FlurryAnalytics: " + flurryReport);
            } else {
                Log.w("BGNAnalytics", "Context became null, skipping logging.");
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(new NullPointerException("Context became null, skipping logging."));
                }
            }
        }
    }

    // A null intent or a missing or empty referrer extra yields an empty map.
    static Map<String, String> parseReferrer(Intent referrerIntent) {
        if (hasReferrerExtra(referrerIntent)) {
            String referrer = referrerIntent.getStringExtra("referrer");
            return parseReferrerParams(referrer);
        }

        return new LinkedHashMap<>();
    }

    // Spaces in the name become underscores; appId only decides whether the builder is enabled,
    // while the name always takes the static prefix.
    public static EventBuilder buildEvent(Context applicationContext, Object context, String eventPrefix, String eventName) {
        return new EventBuilder(applicationContext, context, false, eventPrefix, sanitizeKey(eventName));
    }

    // Acts only on the main thread; calls from other threads are ignored without a log.
    public static void trackScreen(Activity activity, String screenName) {
        if (activity != null && AnalyticsManager.isMainThread()) {
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
        }
    }

    // Origin "pkg" with prefix "app_" sends "app_to_pkg_open": the safe builder prepends the prefix.
    public static void trackRedirection(Context ctx, Intent i) {
        final String originPackageName = i != null ? i.getStringExtra("com.valsalor.referrer_extra") : "";
        if (!TextUtils.isEmpty(originPackageName)) {
            final String eventName = "to_" + originPackageName + "_open";
            Log.i("BGNAnalytics", "Found redirection from another app. Generated key: " + originPackageName);
            createSafeEvent(ctx, eventName).send();
        }
    }

    // Blocking lookup that must run off the main thread. It tries the cached value first, then
    // preferences, then Play services. Nothing happens when the context is null; a cached id goes
    // straight to the callback.
    private static void loadAdvertisingId(Context context, AdIdCallback adIdCallback) {
        if (TextUtils.isEmpty(advertisingId) && context != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // On the first run the stored advertising id is cleared once.
            int version = sharedPreferences.getInt("com.valsalor.analyticsmodule.AD_ID_CONTROLLER", 0);
            if (version == 0) {
                sharedPreferences.edit()
                        .putInt("com.valsalor.analyticsmodule.AD_ID_CONTROLLER", 1)
                        .putString("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "")
                        .apply();
                advertisingId = "";
            } else {
                advertisingId = sharedPreferences.getString("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", "");
            }
            // Reached on the first run and whenever no id was stored, so Play services is queried.
            if (TextUtils.isEmpty(advertisingId)) {
                try {
                    // Blocking call; the id is stored and linked in Tracker only when it is
                    // non-empty, so a failed or empty lookup is tried again on the next call.
                    AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adIdInfo.getId();
                    if (!TextUtils.isEmpty(advertisingId)) {
                        sharedPreferences.edit()
                                .putString("com.valsalor.analyticsmodule.ADVERTISEMENT_ID", advertisingId)
                                .apply();
                        if (Tracker.isConfigured()) {
                            Tracker.setIdentityLink(new Tracker.IdentityLink()
                                    .add("User ID", advertisingId));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        }
        // The callback gets the cached, stored or fetched id, which may be empty or null after a
        // failed lookup.
        if (adIdCallback != null && context != null) {
            adIdCallback.onAdIdLoaded(advertisingId);
        }
    }

    // Needs an attached activity and the main thread; otherwise it does nothing.
    public static void trackScreen(Fragment fragment, String screenName) {
        if (fragment != null && fragment.getActivity() != null && AnalyticsManager.isMainThread()) {
            FirebaseAnalytics.getInstance(fragment.getActivity()).setCurrentScreen(fragment.getActivity(), screenName, null);
        }
    }

    public static void initialize(@NonNull Context applicationContext, String eventPrefix, String freeAppsAnalyticsGuid, String flurryAgentKey, boolean enableFabric) {
        initializeFull(applicationContext, eventPrefix, freeAppsAnalyticsGuid, flurryAgentKey, null, enableFabric);
    }

    // From the main thread this starts a new thread; from any other thread the dispatch runs
    // inline and blocks the caller.
    private void dispatchEventAsync(@NonNull WeakReference<Context> context, String eventKey, List<EventParam> events) {
        runOnBackground(() -> dispatchEvent(context, eventKey, events));
    }

    public static void initializeFull(@NonNull Context applicationContext, String eventPrefix, @Nullable String freeAppsAnalyticsGuid,
                                      @Nullable String flurryAgentKey, AdIdCallback adIdCallback, boolean enableFabric) {
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
        // The lookup starts before the prefix and backends are set. From the main thread it runs
        // on its own thread, so the Firebase user id and the caller's callback arrive later.
        AnalyticsManager.requestAdvertisingId(applicationContext, id -> {
            if (TextUtils.isEmpty(id) && Fabric.isInitialized()) {
                Crashlytics.logException(new NullPointerException("UserID is either null or empty."));
            }

            firebaseAnalytics.setUserId(id);

            if (adIdCallback != null) {
                adIdCallback.onAdIdLoaded(id);
            }
        });

        // The underscore is appended here, so prefix "app" gives events named "app_<name>".
        AnalyticsManager.eventPrefix = eventPrefix + "_";
        // Tracker is configured only with a non-empty guid, with ad-tracking limits on;
        // dispatchEvent checks Tracker.isConfigured before using it.
        if (freeAppsAnalyticsGuid != null && !freeAppsAnalyticsGuid.isEmpty()) {
            Tracker.configure(
                    new Tracker.Configuration(applicationContext)
                            .setAppGuid(freeAppsAnalyticsGuid)
                            .setAppLimitAdTracking(true)
            );
        }
        // Flurry starts only when a key is given; its listener sets the Flurry user id at each
        // session start.
        if (!TextUtils.isEmpty(flurryAgentKey)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withLogLevel(Log.INFO)
                    .withListener(new FlurryUserIdListener(applicationContext))
                    .build(applicationContext, flurryAgentKey);
        }

        if (enableFabric) {
            Fabric.with(applicationContext, new Crashlytics());
        }

        Log.i("BGNAnalytics", "Initialize successful.");
    }

    // Only spaces are replaced; all other characters pass through unchanged.
    private static String sanitizeKey(String key) {
        return key.replace(" ", "_");
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static void trackReferrer(Context context, Intent intent) {
        runOnBackground(new ReferrerTask(intent, context));
    }

    // Starts a plain thread for each call made from the main thread, with no pool and no ordering
    // between threads.
    private static void runOnBackground(Runnable runnable) {
        if (isMainThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    // Maps each value to a Bundle type. Strings, ints, doubles and floats keep their type,
    // booleans become 1 or 0, and anything else, such as a Long, is sent as its toString text.
    // Pairs with a null key or value are left out and reported to Crashlytics when Fabric is
    // initialized; the event is still logged if every pair is dropped.
    private void sendToFirebase(FirebaseAnalytics firebaseAnalytics, String eventKey, List<EventParam> events) {
        final Bundle bundle = new Bundle();
        for (EventParam event : events) {
            if (event.getKey() != null && event.getValue() != null) {
                if (event.getValue() instanceof String) {
                    bundle.putString(event.getKey(), (String) event.getValue());
                } else if (event.getValue() instanceof Integer) {
                    bundle.putInt(event.getKey(), (Integer) event.getValue());
                } else if (event.getValue() instanceof Boolean) {
                    bundle.putInt(event.getKey(), (Boolean) event.getValue() ? 1 : 0);
                } else if (event.getValue() instanceof Double) {
                    bundle.putDouble(event.getKey(), (Double) event.getValue());
                } else if (event.getValue() instanceof Float) {
                    bundle.putFloat(event.getKey(), (Float) event.getValue());
                } else {
                    bundle.putString(event.getKey(), event.getValue().toString());
                }
            } else {
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(new NullPointerException("One of the event key-value pairs is null, eventKey: " + eventKey));
                }
            }

        }
        firebaseAnalytics.logEvent(eventKey, bundle);
    }

    // Sends every value as text and skips pairs with a null key or value; the identity link is set
    // only when an id is known.
    private void sendToFreeAnalytics(String eventKey, String advertisingId, List<EventParam> events) {
        Tracker.setAppLimitAdTracking(advertisingId != null);
        if (advertisingId != null) {
            Tracker.setIdentityLink(new Tracker.IdentityLink().add("user ID", advertisingId));
        }
        final Tracker.Event tracker = new Tracker.Event(eventKey);
        for (EventParam event : events) {
            if (event.getKey() != null && event.getValue() != null) {
                tracker.addCustom(event.getKey(), event.getValue().toString());
            }
        }
        Tracker.sendEvent(tracker);
    }

    // Builds one tab-indented line per non-null pair, used only for the log message.
    private String formatEvents(List<EventParam> events) {
        StringBuilder sb = new StringBuilder();
        for (EventParam event : events) {
            if (event.getKey() != null && event.getValue() != null) {
                sb.append("\tkey: ").append(event.getKey())
                        .append(", value: ").append(event.getValue())
                        .append("\n");
            }
        }
        return sb.toString();
    }

    // Returns true only when Flurry reports the event as recorded; any exception is logged and
    // counts as false.
    private boolean sendToFlurry(String eventKey, List<EventParam> events) {
        final Map<String, String> params = new HashMap<>();
        for (EventParam event : events) {
            if (event.getKey() != null && event.getValue() != null) {
                params.put(event.getKey(), event.getValue().toString());
            }
        }
        try {
            return FlurryAgent.logEvent(eventKey, params) == FlurryEventRecordStatus.kFlurryEventRecorded;
        } catch (Exception e) {
            Log.e("BGNAnalytics", "Exception occured while reporting to flurry: ", e);
        }
        return false;
    }

    // Collects parameters for one event and sends them; a disabled builder ignores addParam and
    // send.
    public static class EventBuilder {
        /**
         * Keeps insertion order, and keys are unique after sanitizing.
         */
        private List<EventParam> params;
        /**
         * False only for a checked builder made with a null context or an empty app id.
         */
        private boolean enabled;
        private Context context;
        private String eventName;
        private String appId;

        /**
         * When the context is null or appId is empty, checked builders are disabled, while safe
         * ones carry on with the current static prefix.
         */
        public EventBuilder(Context applicationContext, Object context, boolean allowIgnoringSafeChecks, String appId, String eventName) {
            params = new ArrayList<>();
            enabled = true;

            this.appId = appId;

            if (applicationContext == null || this.appId == null || this.appId.isEmpty()) {
                if (!allowIgnoringSafeChecks) {
                    Log.e("BGNAnalytics", "Skipping all functions, BGNAnalytics is not initialized properly.");
                    enabled = false;
                    return;
                } else {
                    this.context = applicationContext;
                    this.eventName = AnalyticsManager.truncateKey(eventPrefix + eventName);
                    return;
                }
            }

            this.context = applicationContext;
            this.eventName = truncateKey(eventPrefix + eventName);
        }

        /**
         * Keys are sanitized before comparison, so "user name" and "user_name" are one parameter;
         * a repeat replaces the value in place and keeps its first position.
         */
        public EventBuilder addParam(String key, Object value) {
            if (enabled) {
                for (EventParam param : params) {
                    if (AnalyticsManager.sanitizeKey(key).equals(param.getKey())) {
                        param.setValue(value);
                        return this;
                    }
                }
                params.add(new EventParam(AnalyticsManager.sanitizeKey(key), value));
            }
            return this;
        }

        /**
         * Each call dispatches on a fresh AnalyticsManager holding only a weak reference to the
         * context, so calling send twice sends the event twice.
         */
        public void send() {
            if (enabled) {
                new AnalyticsManager().dispatchEventAsync(new WeakReference<>(context), eventName, params);
            }
        }
    }
}
