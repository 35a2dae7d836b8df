/*
 * Wraps the app's default SharedPreferences in a process-wide singleton holding flags such as the
 * subscription state, the connection count and which intro screens were shown. init must run
 * first: it fetches the preferences and one Editor that every later write goes through, so changes
 * written with commit false stay pending in that editor until a write with commit true applies
 * them. Reads choose the typed getter from the default value's type, and writes choose the typed
 * setter from the value's type.
 */
package com.vellenor.secretvpn.billing

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log

/**
 * Provides utilities to set/get preference values. If preferences are not initialized, attempts
 * to fetch values through getPref serve default value.
 */
class SharedPrefsHelper {
    companion object {
        /**
         * Both stay null until init; while editor is null every write is silently dropped.
         */
        private var prefs: SharedPreferences? = null
        private var editor: SharedPreferences.Editor? = null

        fun init(context: Context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            editor = prefs?.edit()
        }

        val isSubscriptionEnabled: Boolean
            get() = getValue("subscription_enabled", false)

        fun incrementConnectedCount() {
            // Counts from 0; after the first call the count is 1, which makes shouldShowPopup
            // eligible.
            this.putValue("connected_count", this.getValue("connected_count", 0) + 1, true)
        }

        fun isReady(): Boolean {
            return if (prefs == null || editor == null) {
                Log.i("SharedPrefsHelper", "Shared preference helper is null.")
                false
            } else {
                true
            }
        }

        fun markPopupShown() {
            this.putValue("popup_shown", true, true)
        }

        fun markScrollScreenShown() {
            // The key stores whether to show the screen, so marking it shown writes false; the
            // read default true shows it until then.
            this.putValue("should_show_scroll_screen", false, true)
        }

        fun markSlidesScreenShown() {
            this.putValue("should_show_slides_screen", false, true)
        }

        fun shouldShowPopup(): Boolean {
            return !this.getValue("popup_shown", false) && this.getValue("connected_count", 0) >= 1
        }

        fun shouldShowScrollScreen(): Boolean {
            return this.getValue("should_show_scroll_screen", true)
        }

        fun shouldShowSlidesScreen(): Boolean {
            return this.getValue("should_show_slides_screen", true)
        }

        fun enableSubscription(sku: String) {
            // The flag stays pending and is applied together with the sku in the next write.
            this.putValue("subscription_enabled", true, false)
            this.putValue("subscription_sku", sku, true)
        }

        /**
         * Types other than Int, Float, Long, String and Boolean are ignored; apply() updates
         * memory at once and writes to disk in the background.
         */
        fun <T> putValue(key: String, value: T, commit: Boolean) {
            if (value is Int) {
                editor?.putInt(key, (value as Int))
            } else if (value is Float) {
                editor?.putFloat(key, (value as Float))
            } else if (value is Long) {
                editor?.putLong(key, (value as Long))
            } else if (value is String) {
                editor?.putString(key, value as String?)
            } else if (value is Boolean) {
                editor?.putBoolean(key, (value as Boolean))
            }
            if (commit) {
                editor?.apply()
            }
        }

        // Returns null when the preferences are not initialized.
        fun <T> getValue(key: String, defaultValue: T): T {
            // If the key holds a different type than the default, the getter throws; the key is
            // then removed and the default returned, so a String under connected_count reads as 0.
            try {
                return if (defaultValue is Int) {
                    prefs?.getInt(key, (defaultValue as Int)) as T
                } else if (defaultValue is Float) {
                    prefs?.getFloat(key, (defaultValue as Float)) as T
                } else if (defaultValue is Long) {
                    prefs?.getLong(key, (defaultValue as Long)) as T
                } else if (defaultValue is String) {
                    prefs?.getString(key, defaultValue as String?) as T
                } else if (defaultValue is Boolean) {
                    prefs?.getBoolean(key, (defaultValue as Boolean)) as T
                } else {
                    // Unsupported default types are returned as is without reading the
                    // preferences.
                    defaultValue
                }
            } catch (e: ClassCastException) {
                removeValue(key, true)
                return defaultValue
            }
        }

        fun removeValue(key: String, commit: Boolean) {
            if (editor != null) {
                editor!!.remove(key)
                if (commit) {
                    editor!!.apply()
                }
            }
        }

        fun clearSubscription() {
            // The first removal stays pending and is applied with the second, so both keys go in
            // one apply().
            this.removeValue("subscription_enabled", false)
            this.removeValue("subscription_sku", true)
        }

        fun <T> getPref(key: String, defaultValue: T): T {
            // Returns the default without touching the preferences until init has run.
            return if (isReady()) {
                getValue(key, defaultValue)
            } else defaultValue
        }
    }
}
