/*
 * Tracks activity lifecycle events for the SecretVPN application object. It points
 * app.mainActivity at the live MainActivity and derives app.inForeground from a count of resumed
 * activities. It must be registered before any activity is created, or it misses events.
 */
package com.vellenor.secretvpn

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.vellenor.secretvpn.activities.MainActivity

class ActivityLifecycleTracker(private val app: SecretVPN) : Application.ActivityLifecycleCallbacks {
    private var resumedActivityCount: Int = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity)
            app.mainActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivityCount++
        app.inForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        // During a switch the old activity pauses before the new one resumes, so the count can
        // briefly reach zero and inForeground is false until the next resume.
        resumedActivityCount--
        if (resumedActivityCount == 0 && app.inForeground) {
            app.inForeground = false
        }

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity)
            app.mainActivity = null
    }
}
