/*
 * Looks up a service class among the services ActivityManager reports as running, matching by
 * fully qualified class name; one method answers whether it is running, the other whether its
 * matching entry runs in the foreground.
 */
package com.vellenor.secretvpn.billing

import android.app.ActivityManager
import android.content.Context

class ServiceUtils {
    companion object {
        /**
         * Returns true if a service of the given class is among the running services.
         */
        fun isServiceRunning(context: Context, className: Class<out android.app.Service>): Boolean {
            // A missing manager yields false, as does a list with no match.
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            manager?.let {
                @Suppress("DEPRECATION")
                it.getRunningServices(Int.MAX_VALUE).forEach { service ->
                    if (className.name == service.service.className) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * The services that are running as Foreground will return true
         */
        fun isServiceForeground(context: Context, className: Class<out android.app.Service>): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            manager?.let {
                @Suppress("DEPRECATION")
                it.getRunningServices(Int.MAX_VALUE).forEach { service ->
                    if (className.name == service.service.className) {
                        // Returns the foreground flag of the first matching entry only; later
                        // entries with the same name are not checked.
                        return service.foreground
                    }
                }
            }
            return false
        }
    }
}
