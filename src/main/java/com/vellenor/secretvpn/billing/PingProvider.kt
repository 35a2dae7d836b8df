/*
 * Measures latency by running the system ping command once for each server from BestPingState's
 * list, chosen by the two toggle flags. Output is read line by line and the first number after
 * "time=" is kept. The returned list matches the server list by index, holding -1 for a server
 * whose output had no time or whose ping threw.
 */
package com.vellenor.secretvpn.billing

import android.content.Context
import android.util.Log
import java.io.InputStreamReader
import java.util.regex.Matcher
import java.util.regex.Pattern

class PingProvider {
    companion object {
        private var TAG: String = "PingFinder"

        /**
         * Pings each server once and returns the time found in the output, or -1 where none was found.
         */
        fun pingServers(
            context: Context,
            toggleFileServers: Boolean,
            toggleLCSServers: Boolean
        ): ArrayList<Float> {
            val servers: ArrayList<String> = BestPingState.getServers(
                context = context,
                toggleFileServers = toggleFileServers,
                toggleLCSServers = toggleLCSServers
            )
            val averagePings = arrayListOf<Float>()
            servers.forEachIndexed { _, server ->
                try {
                    val runtime = Runtime.getRuntime()
                    // -c 1 sends one packet and -W 1 waits up to one second for its reply.
                    val process = runtime.exec("ping -c 1 -W 1 $server")
                    val readerStd = InputStreamReader(process.inputStream)
                    val readerErr = InputStreamReader(process.errorStream)

                    var averagePing: Float = -1f
                    var isPingFound = false
                    // Only the first line containing time= sets the value; for example "64 bytes
                    // from host: icmp_seq=1 ttl=57 time=12.3 ms" yields 12.3.
                    readerStd.forEachLine { input ->
                        kotlin.run {
                            if (input.contains("time=")) {
                                if (!isPingFound) {
                                    val timeIdx: Int = input.indexOf("time=")
                                    val textAfterTime = input.substring(timeIdx)
                                    val pattern = Pattern.compile("(?!=\\d\\.\\d\\.)([\\d.]+)")
                                    val matcher: Matcher = pattern.matcher(textAfterTime)
                                    val timeVal: String = if (matcher.find()) {
                                        matcher.group()
                                    } else {
                                        ""
                                    }
                                    // An empty match makes toFloat throw, which the catch below
                                    // turns into -1 for this server.
                                    averagePing = timeVal.toFloat()

                                    Log.w(TAG, "Value of ping: $averagePing")
                                    isPingFound = true
                                }
                            }
                        }
                    }
                    // Drains and discards the error output.
                    readerErr.forEachLine { input -> kotlin.run { } }
                    averagePings.add(averagePing)
                } catch (ex: Exception) {
                    Log.e(TAG, Log.getStackTraceString(ex))
                    averagePings.add(-1f)
                }
            }
            return averagePings
        }

        fun getTag(): String {
            return TAG
        }
    }
}
