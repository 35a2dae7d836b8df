/*
 * Application class that holds app-wide state and does startup setup. onCreate initializes the
 * Facebook SDK and analytics, and registers an ActivityLifecycleTracker that keeps mainActivity
 * and inForeground current. It also prepares the purchase and shared-preference helpers and, on
 * newer Android versions, creates the notification channels. The fields are plain properties on
 * the single application instance, so they live as long as the process does.
 */
package com.vellenor.secretvpn

import androidx.multidex.MultiDexApplication
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.valsalor.analyticsmodule.AnalyticsManager
import com.facebook.FacebookSdk
import com.vellenor.secretvpn.activities.MainActivity
import com.vellenor.secretvpn.billing.PurchasesManager
import com.vellenor.secretvpn.billing.SdkLevel
import com.vellenor.secretvpn.billing.SharedPrefsHelper

class SecretVPN : MultiDexApplication() {

    companion object {
    }

    /**
     * Set by ActivityLifecycleTracker when an activity resumes, cleared once none is resumed.
     */
    var inForeground: Boolean = false
    /**
     * Non-null only between MainActivity's onCreate and onDestroy, as written by the tracker;
     * while set, it keeps that activity reachable from the application.
     */
    var mainActivity: MainActivity? = null
    var intent: Intent? = null
    var connecting: Boolean = false
        private set
    var startTime: Long = -1
    var locationName: String = ""
        private set


    /**
     * Notifications are posted against these channel IDs. Once a channel exists, its importance
     * can no longer be changed from code, so changing those settings means using a new ID.
     * Importance rises from min for background, to low for status, to high for requests to the
     * user.
     */
    @TargetApi(26)
    private fun createNotificationChannels() {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The background channel has lights, sound and vibration turned off, so its notifications
        // stay out of the way.
        val backgroundChannel = NotificationChannel("hypervpn_bg_2", getString(R.string.channel_name_background), NotificationManager.IMPORTANCE_MIN)
        backgroundChannel.description = getString(R.string.channel_description_bg)
        backgroundChannel.enableLights(false)
        backgroundChannel.lightColor = Color.DKGRAY
        backgroundChannel.setSound(null, null)
        backgroundChannel.vibrationPattern = null
        notificationManager.createNotificationChannel(backgroundChannel)

        val statusChannel = NotificationChannel("hypervpn_newstat", getString(R.string.channel_name_status), NotificationManager.IMPORTANCE_LOW)
        statusChannel.description = getString(R.string.channel_description_newstat)
        statusChannel.enableLights(true)
        statusChannel.lightColor = Color.BLUE
        notificationManager.createNotificationChannel(statusChannel)

        val userRequestChannel = NotificationChannel("hypervpn_userreq", getString(R.string.channel_name_userreq), NotificationManager.IMPORTANCE_HIGH)
        userRequestChannel.description = getString(R.string.channel_description_userreq)
        userRequestChannel.enableVibration(true)
        userRequestChannel.lightColor = Color.CYAN
        notificationManager.createNotificationChannel(userRequestChannel)
    }

    override fun onCreate() {
        super.onCreate()

        FacebookSdk.fullyInitialize()

        // Callbacks for all sort of activities, including MainActivity
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker(this))
        PurchasesManager.registerLifecycle(this)
        SharedPrefsHelper.init(this)


        AnalyticsManager.initialize(
            this,
            "SV",
            "YOUR_APP_ID",
            "YOUR_API_KEY",
            true
        )

        // @TargetApi on createNotificationChannels only silences lint, so this runtime check is
        // what keeps NotificationChannel code off older devices.
        if (SdkLevel.isOreo()) {
            createNotificationChannels()
        }
    }
}
