package com.vellenor.secretvpn.billing

import android.content.Context
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.core.VpnProfile
import java.io.InputStreamReader
import java.util.Collections

/**
 * Parses the lines of a server list into a profile on a worker thread. The companion holds the
 * server model: one bundled profile per location, in the order of the picker's rows after row 0.
 */
class BestPingState(private val lines: List<String>, private val callback: ResultCallback<VpnProfile?>) {

    fun execute() {
        Thread { callback.onResult(VpnProfile.parse(lines)) }.start()
    }

    /**
     * Location groups; each holds the one profile of its location.
     */
    class ServerGroups {
        /**
         * The group of a location index, or -1 when there is none.
         */
        fun groupIndex(location: Int): Int = if (location in PROFILES.indices) location else -1

        fun getLocationKey(group: Int): String = LOCATION_KEYS[group]

        fun getNameRes(group: Int): Int = NAME_RES[group]

        fun getGroupList(fileServers: Boolean): List<Int> = serverIds(fileServers)
    }

    companion object {
        private val PROFILES = intArrayOf(R.raw.server_de, R.raw.server_nl, R.raw.server_uk, R.raw.server_us)
        private val LOCATION_KEYS = arrayOf("de", "nl", "uk", "us")
        private val NAME_RES = intArrayOf(R.string.location_de, R.string.location_nl, R.string.location_uk, R.string.location_us)

        val serverGroups = ServerGroups()

        /**
         * True while a BestPingFinder search runs.
         */
        @Volatile
        var isRunning = false

        /**
         * Told once by the running search, then dropped.
         */
        val listeners: MutableList<ResultCallback<BestPingFinder.PingResult>> = Collections.synchronizedList(ArrayList())

        /**
         * The raw profile ids of the servers, in ping order; every server here is a bundled file.
         */
        fun serverIds(fileServers: Boolean): List<Int> = PROFILES.toList()

        /**
         * The host of each server, from the `remote` line of its profile.
         */
        fun getServers(context: Context, toggleFileServers: Boolean, toggleLCSServers: Boolean): ArrayList<String> =
            serverIds(toggleFileServers).mapTo(ArrayList()) { id ->
                InputStreamReader(context.resources.openRawResource(id)).use { VpnProfile.parse(it.readLines()).remoteHost ?: "" }
            }
    }
}
