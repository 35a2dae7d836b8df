/*
 * Runs off the main thread to fill the fragment's ping list before rows are built. When the list
 * holds fewer values than there are servers, it joins a running search, pings the servers now, or
 * adds -1 per server when offline.
 */
package com.vellenor.secretvpn.consent

import com.vellenor.secretvpn.billing.BestPingState
import com.vellenor.secretvpn.billing.NetworkChecker
import com.vellenor.secretvpn.billing.PingProvider

class FetchPingsRunnable(private val fragment: CountriesFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity ?: return
        if (fragment.pingValues.size < BestPingState.serverIds(false).size) {
            if (BestPingState.isRunning)
                BestPingState.listeners.add(fragment)
            else {
                if (NetworkChecker.isConnected(activity))
                    fragment.pingValues.addAll(PingProvider.pingServers(activity, true, false))
                else for (i in 0 until BestPingState.serverIds(false).size) {
                    // -1 marks an unknown ping
                    fragment.pingValues.add(-1f)
                }
            }
        }
        // Runs on every path; while a search is still running the rows show unknown pings until
        // onResult reloads them.
        fragment.loadCountries(activity)
    }
}
