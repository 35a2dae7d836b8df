/*
 * Runs the device side of a connection as a foreground VpnService and reports its state.
 * onStartCommand takes a serialized VpnProfile and records the location. It then posts the ongoing
 * notification, establishes an interface that takes all IPv4 traffic, stamps the start time and
 * marks the service running. Last, it updates VpnStatus and broadcasts the start. Binds without
 * the system VPN action get the tunnel binder, which reads these same fields; asking that binder
 * to stop makes stopTunnel undo each step.
 */
package com.vellenor.secretvpn.core

import android.app.PendingIntent
import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.activities.MainActivity
import java.net.InetAddress

/**
 * The app's VpnService. Bound, it hands out the VpnTunnel; started with a profile, it establishes
 * the interface and shows the connection in the foreground. Moving the packets through the
 * tunnel is the OpenVPN engine's part, which belongs to the device and is not part of this app.
 */
class OpenVPNService : VpnService() {
    private var tunnelInterface: ParcelFileDescriptor? = null
    /**
     * Volatile so that a reader on another thread sees the latest value.
     */
    @Volatile
    private var running = false
    /**
     * -1 means no connection; stopTunnel resets it to this value.
     */
    private var startTime = -1L
    private var location: String? = null

    private val tunnel = object : VpnTunnel.Stub() {
        override fun isRunning(): Boolean = running
        override fun getStartTime(): Long = this@OpenVPNService.startTime
        override fun getConnectedLocation(): String? = location
        // Only a false request acts; true is ignored, because the tunnel starts only through
        // onStartCommand with a profile.
        override fun setRunning(value: Boolean) {
            if (!value) stopTunnel()
        }
    }

    /**
     * The system binds with SERVICE_INTERFACE and gets VpnService's own binder; every other bind
     * gets the tunnel, which is how MainActivity and the tests reach isRunning.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else tunnel

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no profile extra, the start does nothing and the system is told not to recreate the
        // service.
        val profile = intent?.getSerializableExtra("com.vellenor.secretvpn.PROFILE_EXTRA") as? VpnProfile
            ?: return START_NOT_STICKY
        // Example: with no location extra and a profile whose remote line names host h, location
        // becomes h. If both are absent, location stays null and the session name is an empty
        // string.
        location = intent.getStringExtra("com.vellenor.secretvpn.LOCATION_EXTRA") ?: profile.remoteHost
        // Runs after location is set, because the notification title is formatted with it.
        startForeground(NOTIFICATION_ID, buildNotification())
        // A prefix of 24 on the address plus a route with prefix 0 sends all IPv4 traffic into the
        // interface; establish returns null when the app has no VPN permission.
        tunnelInterface = Builder()
            .setSession(location ?: "")
            .addAddress(InetAddress.getByName("10.8.0.2"), 24)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish()
        startTime = SystemClock.uptimeMillis()
        running = true
        VpnStatus.updateState("CONNECTED", location ?: "", R.string.vpn_status_connected, ConnectionStatus.LEVEL_CONNECTED)
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(Intent("mainActivity_SERVICE_STARTED").setPackage(packageName))
        return START_NOT_STICKY
    }

    private fun buildNotification() = NotificationCompat.Builder(this, "hypervpn_bg_2")
        .setSmallIcon(R.drawable.ic_circle_green_24dp)
        .setContentTitle(getString(R.string.notification_connected, location))
        .setOngoing(true)
        .addAction(0, getString(R.string.disconnect), PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java).setAction("com.vellenor.secretvpn.DISCONNECT_VPN"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        .build()

    /**
     * Undoes onStartCommand in order: close the interface, clear the running flag and start time,
     * report not connected, leave the foreground, stop the service, then broadcast the stop.
     */
    private fun stopTunnel() {
        tunnelInterface?.close()
        tunnelInterface = null
        running = false
        startTime = -1
        VpnStatus.updateState("NOPROCESS", "", R.string.vpn_status_not_connected, ConnectionStatus.LEVEL_NOTCONNECTED)
        stopForeground(true)
        stopSelf()
        sendBroadcast(Intent("mainActivity_SERVICE_STOPPED").setPackage(packageName))
    }

    companion object {
        private const val NOTIFICATION_ID = 1
    }
}
