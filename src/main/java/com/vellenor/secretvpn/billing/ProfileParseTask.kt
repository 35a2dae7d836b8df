package com.vellenor.secretvpn.billing

import com.vellenor.secretvpn.core.VpnProfile
import java.io.IOException
import java.io.Reader

/**
 * Parses a profile from the reader on a worker thread and hands it to the callback; a read error
 * hands over null.
 */
class ProfileParseTask(private val reader: Reader, private val callback: ResultCallback<VpnProfile?>) {

    fun execute() {
        Thread {
            val profile = try {
                reader.use { VpnProfile.parse(it.readLines()) }
            } catch (e: IOException) {
                null
            }
            callback.onResult(profile)
        }.start()
    }

    companion object {
        /**
         * The location key of a server's profile id, empty for an unknown id.
         */
        fun formatLocation(profileId: Int): String {
            val index = BestPingState.serverIds(true).indexOf(profileId)
            return if (index == -1) "" else BestPingState.serverGroups.getLocationKey(index)
        }
    }
}
