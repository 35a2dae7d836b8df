package com.vellenor.secretvpn.core

import android.content.Context
import android.content.Intent
import com.vellenor.secretvpn.R
import java.io.Serializable
import java.util.UUID

/**
 * A profile parsed from an OpenVPN config: the server it connects to and whether it asks for
 * credentials.
 */
class VpnProfile : Serializable {
    val uuid: String = UUID.randomUUID().toString()
    var remoteHost: String? = null
    var remotePort = 1194
    var proto = "udp"
    var needsCredentials = false

    /**
     * Null when the profile can be used, else the id of the string that says why not.
     */
    fun validate(context: Context): Int? = when {
        remoteHost == null -> R.string.no_remote_defined
        needsCredentials -> R.string.password_error
        else -> null
    }

    fun buildIntent(context: Context): Intent = Intent(context, OpenVPNService::class.java)

    companion object {
        /**
         * Reads the directives the app uses; the first `remote` line names the server.
         */
        fun parse(lines: List<String>): VpnProfile {
            val profile = VpnProfile()
            for (line in lines) {
                val words = line.trim().split(Regex("\\s+"))
                when (words[0]) {
                    "remote" -> if (profile.remoteHost == null && words.size > 1) {
                        profile.remoteHost = words[1]
                        words.getOrNull(2)?.toIntOrNull()?.let { profile.remotePort = it }
                    }
                    "proto" -> words.getOrNull(1)?.let { profile.proto = it }
                    "auth-user-pass" -> profile.needsCredentials = true
                }
            }
            return profile
        }
    }
}
