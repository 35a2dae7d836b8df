// Stand-in for the Kochava tracker (not served here): configured by an app GUID, it keeps the
// identity links and the events it is sent.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static Configuration configuration;
    public static final Map<String, String> identity = new LinkedHashMap<>();
    public static final List<Event> sentEvents = new ArrayList<>();
    public static boolean limitAdTracking;

    public static boolean isConfigured() {
        return configuration != null && configuration.appGuid != null;
    }

    public static void configure(Configuration config) {
        configuration = config;
        limitAdTracking = config.limitAdTracking;
    }

    public static void setAppLimitAdTracking(boolean limit) {
        limitAdTracking = limit;
    }

    public static synchronized void setIdentityLink(IdentityLink link) {
        identity.putAll(link.values);
    }

    /**
     * Only stores the event in the list, unlike Kochava's tracker, which sends it to its service.
     */
    public static synchronized void sendEvent(Event event) {
        sentEvents.add(event);
    }

    public static final class Configuration {
        String appGuid;
        boolean limitAdTracking;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }

        public Configuration setAppLimitAdTracking(boolean limit) {
            limitAdTracking = limit;
            return this;
        }
    }

    public static final class IdentityLink {
        final Map<String, String> values = new LinkedHashMap<>();

        public IdentityLink add(String key, String value) {
            values.put(key, value);
            return this;
        }
    }

    public static final class Event {
        public final String name;
        public final Map<String, String> custom = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }
    }
}
