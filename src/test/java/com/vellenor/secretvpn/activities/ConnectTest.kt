/*
 * Drives MainActivity's connect flow under Robolectric, with Host playing the system: permission
 * answers, the bound OpenVPNService and the start intent the app requests. connect gives consent,
 * waits for a best location, taps the square and waits for the bound tunnel. It then starts the
 * service with the app's profile intent and waits for Connected with a running timer. The tests
 * build on it to check disconnects from a tap or the notification, permission refusal, offline
 * taps, picker choices, reopening while connected, the elapsed-time format and the crossfade's
 * alpha clamping.
 */
package com.vellenor.secretvpn.activities

import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.vellenor.secretvpn.Host
import com.vellenor.secretvpn.InfiniteAnimator
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.BestPingState
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.core.OpenVPNService
import com.vellenor.secretvpn.core.VpnTunnel
import com.vellenor.secretvpn.models.Country
import com.vellenor.secretvpn.views.ImageViewContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InfiniteAnimator::class])
class ConnectTest {
    private fun status(activity: MainActivity) = activity.findViewById<TextView>(R.id.ac_main_tv_vpn_status).text.toString()
    private fun description(activity: MainActivity) = activity.findViewById<TextView>(R.id.ac_main_tv_vpn_status_description).text.toString()
    private fun tapSquare(activity: MainActivity) = Host.tap(activity.findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container))

    private fun locationOf(activity: MainActivity): String {
        // profileId is a raw profile id; its position in the group list picks the name resource,
        // so for example the third server gives location_uk.
        val group = BestPingState.serverGroups.getGroupList(true).indexOf(activity.profileId)
        return activity.getString(BestPingState.serverGroups.getNameRes(group))
    }

    /** Launches the main screen after consent and connects to the best location by a tap. */
    private fun connect(service: OpenVPNService): ActivityController<MainActivity> {
        Host.agreePrivacy()
        val controller = Host.launch(MainActivity::class.java)
        val activity = controller.get()
        // -1 means no profile has been chosen yet; a tap before that would have nothing to connect
        // to.
        Host.waitUntil { activity.profileId != -1 }
        tapSquare(activity)
        // The tunnel appears once the activity has bound the service that Host registered, and
        // only then has the app asked for the start.
        Host.waitUntil { activity.vpnTunnel != null }
        // The service does not start by itself here; Host feeds it the start intent the app asked
        // for.
        Host.startRequestedService(service)
        // The " · 00:00:" part shows the timer began at zero hours and minutes.
        Host.waitUntil { status(activity) == "Connected" && description(activity).contains(" · 00:00:") }
        return controller
    }

    @Test
    fun tapConnectsToTheBestLocationAndTapAgainDisconnects() {
        val service = Host.grantVpnAndHostService()
        val activity = connect(service).get()
        assertTrue(description(activity).startsWith(locationOf(activity) + " · 00:00:"))
        // One connect raises connected_count from 0 to 1.
        assertEquals(1, SharedPrefsHelper.getValue<Int>("connected_count", 0))
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        assertTrue(activity.isVpnRunning)
        assertTrue(Host.app.inForeground)
        // A percent sign in the location is text, not a format.
        activity.locationName = "100% ${locationOf(activity)}"
        // Running the timer task directly redraws the description without waiting for the next
        // tick.
        activity.timerTask.run()
        assertTrue(description(activity).startsWith("100% ${locationOf(activity)} · 00:00:"))

        tapSquare(activity)
        Host.waitUntil { status(activity) == "Not connected" }
        assertEquals("Tap the square to connect", description(activity))
        assertFalse(tunnelRunning(service))
    }

    @Test
    fun theVpnPermissionIsAskedAndARefusalStartsNothing() {
        Host.agreePrivacy()
        Host.grantVpnAndHostService()
        // A non-null prepare result means permission is still needed, so the app must launch this
        // intent for a result.
        ShadowVpnService.setPrepareResult(Intent("com.android.vpndialogs.CONFIRM"))
        val activity = Host.launch(MainActivity::class.java).get()
        Host.waitUntil { activity.profileId != -1 }
        tapSquare(activity)
        var asked: Intent? = null
        // Request code 120 is the code the activity's permission request is matched on.
        Host.waitUntil { asked = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.requestCode == 120 }?.intent; asked != null }
        assertEquals("com.android.vpndialogs.CONFIRM", asked!!.action)
        // A refusal must show the toast, clear switching and leave no tunnel bound.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertEquals("VPN permission was not given", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.switching)
        assertNull(activity.vpnTunnel)
    }

    /** The Disconnect action of the service's foreground notification. */
    private fun notificationDisconnect(): Intent {
        val notification = shadowOf(Host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The first action is Disconnect; its saved intent is what a tap on that action would
        // deliver to MainActivity.
        return shadowOf(notification.actions[0].actionIntent).savedIntent.also {
            assertEquals("com.vellenor.secretvpn.DISCONNECT_VPN", it.action)
        }
    }

    /** The system lists the app's service among the running ones. */
    private fun serviceListedAsRunning() {
        // Puts the service into the ActivityManager's running list, which a freshly created
        // MainActivity is expected to read when deciding whether a connection is up.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(Host.app, OpenVPNService::class.java) }
        shadowOf(Host.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
    }

    /**
     * A bind without SERVICE_INTERFACE returns the tunnel binder, so the cast holds and isRunning
     * reads the service's flag.
     */
    private fun tunnelRunning(service: OpenVPNService) = (service.onBind(Intent()) as VpnTunnel).isRunning

    @Test
    fun notificationDisconnectStopsTheTunnelInARunningActivity() {
        val service = Host.grantVpnAndHostService()
        val controller = connect(service)
        // newIntent delivers the Disconnect intent to the live activity, as a notification tap
        // with the activity on top would.
        controller.newIntent(notificationDisconnect())
        Host.waitUntil { status(controller.get()) == "Not connected" }
        assertFalse(tunnelRunning(service))
    }

    @Test
    fun notificationDisconnectStopsTheTunnelInANewActivity() {
        val service = Host.grantVpnAndHostService()
        val first = connect(service)
        val disconnect = notificationDisconnect()
        // Destroying the first activity leaves the service running; the second activity must learn
        // of the connection from the system and stop it from the Disconnect intent.
        first.pause().stop().destroy()
        serviceListedAsRunning()
        val second = Host.launch(MainActivity::class.java, disconnect).get()
        Host.waitUntil { status(second) == "Not connected" && !tunnelRunning(service) }
    }

    @Test
    fun offlineTapSwingsAndStartsNothing() {
        Host.agreePrivacy()
        Host.grantVpnAndHostService()
        val activity = Host.launch(MainActivity::class.java).get()
        // A null active network counts as offline.
        shadowOf(Host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tapSquare(activity)
        Host.idle(2000)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(activity.vpnTunnel)
        assertEquals("Not connected", status(activity))
    }

    @Test
    fun aLocationFromThePickerStartsNothingWithoutTheSigningCertificate() {
        Host.agreePrivacy()
        Host.grantVpnAndHostService()
        val activity = Host.launch(MainActivity::class.java).get()
        // Choosing Germany by hand names the country on screen and sends the manual selection
        // event, yet the following tap binds no tunnel and sets no app intent.
        activity.onItemClick(View(activity), Country(R.drawable.flag_de, "Germany", 3, false), 1)
        assertEquals("Germany", activity.findViewById<TextView>(R.id.ac_main_tv_country_name).text.toString())
        tapSquare(activity)
        Host.idle(3000)
        assertTrue(FirebaseAnalytics.getInstance(activity).eventNames.contains("SV_manually_selected_profile"))
        assertNull(activity.vpnTunnel)
        assertNull(Host.app.intent)
    }

    @Test
    fun reopeningWhileConnectedKeepsTheTimerAndLocation() {
        val service = Host.grantVpnAndHostService()
        val first = connect(service).get()
        val location = locationOf(first)
        // Five seconds pass before reopening, so the second activity's timer must show at least
        // 00:00:05, taken from the service's start time rather than restarting at zero.
        Host.idle(5000)
        serviceListedAsRunning()
        val second = Host.launch(MainActivity::class.java).get()
        Host.waitUntil { status(second) == "Connected" && description(second).startsWith("$location · 00:00:0") }
        // Comparing strings works because the times are zero-padded to the same width, so
        // "00:00:05" sorts before "00:00:06".
        assertTrue(description(second) >= "$location · 00:00:05")
    }

    @Test
    fun elapsedTimeIsHoursMinutesSecondsWithOptionalMillis() {
        Host.agreePrivacy()
        val activity = Host.launch(MainActivity::class.java).get()
        // Example: 3723045 ms is 1 h, 2 min, 3 s and 45 ms; 90000000 ms is 25 hours, which shows
        // the hours do not wrap at 24.
        assertEquals("01:02:03.045", activity.formatElapsed(3723045, true))
        assertEquals("01:02:03", activity.formatElapsed(3723045, false))
        assertEquals("25:00:00", activity.formatElapsed(90000000, false))
    }

    @Test
    fun crossfadeClampsBothAlphasToOneAndZero() {
        Host.agreePrivacy()
        val activity = Host.launch(MainActivity::class.java).get()
        val first = View(activity)
        val second = View(activity)
        val listener = AlphaCrossfadeListener(activity, first, second)
        // A value of 1.2 would take the second view's alpha below zero, so both alphas are clamped
        // to 1 and 0; a value of 0.3 gives 0.3 and 0.7.
        val animator = ValueAnimator.ofFloat(1.2f, 1.2f)
        animator.setCurrentFraction(0f)
        listener.onAnimationUpdate(animator)
        assertEquals(1f, first.alpha)
        assertEquals(0f, second.alpha)
        val partial = ValueAnimator.ofFloat(0.3f, 0.3f)
        partial.setCurrentFraction(0f)
        listener.onAnimationUpdate(partial)
        assertEquals(0.3f, first.alpha, 0.0001f)
        assertEquals(0.7f, second.alpha, 0.0001f)
    }
}
