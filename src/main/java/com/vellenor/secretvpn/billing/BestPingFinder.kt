/*
 * Pings every server on its own thread and reports the lowest-latency server id to a direct
 * listener and to listeners queued in BestPingState. BestPingState.isRunning marks the run in
 * progress.
 */
package com.vellenor.secretvpn.billing

import android.content.Context

class BestPingFinder(
    private val context: Context,
    private val ipv6Only: Boolean,
    private val preferLowLatency: Boolean,
    private val listener: ResultCallback<PingResult>?
) : Thread(), Runnable {
    private val tag = "BestPingFinder"
    private var pings: List<Float> = ArrayList()
    private val serverIds = BestPingState.serverIds(preferLowLatency)
    private val thresholds = context.resources.getIntArray(com.vellenor.secretvpn.R.array.low_latency_ping_thresholds)

    override fun run() {
        BestPingState.isRunning = true
        val premium = SharedPrefsHelper.isSubscriptionEnabled
        pings = PingProvider.pingServers(context, ipv6Only, false)
        var bestIndex = -1
        if (pings.isNotEmpty()) {
            var minPing = Float.MAX_VALUE
            for (i in pings.indices) {
                val ping = pings[i]
                // Negative pings never qualify, and ties keep the earlier index. Without a
                // subscription, preferLowLatency skips servers whose threshold at i + 1 is 1.
                // Example: pings [-1, 80, 45] with no skips pick index 2.
                if (ping in 0F..<minPing && (!preferLowLatency || premium || thresholds[i + 1] != 1)) {
                    minPing = ping
                    bestIndex = i
                }
            }
        }
        val bestId = if (bestIndex in 0..<serverIds.size) serverIds[bestIndex] else -1
        listener?.onResult(PingResult(pings, bestId, ipv6Only))
        if (BestPingState.listeners.size > 0) {
            // A copy is iterated so callbacks may change the shared list; clearing afterwards
            // notifies each queued listener once.
            for (staticListener in ArrayList(BestPingState.listeners)) {
                staticListener.onResult(PingResult(pings, bestId, ipv6Only))
            }
            BestPingState.listeners.clear()
        }
        BestPingState.isRunning = false
    }

    inner class PingResult(val pings: List<Float>, val serverId: Int, val ipv6: Boolean)
}
