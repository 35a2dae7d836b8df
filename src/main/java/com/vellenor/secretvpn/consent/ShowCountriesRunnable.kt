/*
 * Runs on the main thread after loadCountries posts it, putting the built list on screen. It stops
 * if the fragment has lost its activity, shows an offline toast when there was no network, sets
 * the layout manager and adapter, and hides the progress bar; a null view skips those steps.
 */
package com.vellenor.secretvpn.consent

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellenor.secretvpn.R

class ShowCountriesRunnable(private val fragment: CountriesFragment, private val hasNetwork: Boolean) : Runnable {
    override fun run() {
        if (fragment.activity == null) return
        if (!hasNetwork) fragment.baseActivity?.showToast(R.string.offline_ping)
        fragment.view?.findViewById<RecyclerView>(R.id.fr_countries_rv_countries_container)?.let {
            it.layoutManager = LinearLayoutManager(fragment.activity)
        }
        fragment.view?.findViewById<RecyclerView>(R.id.fr_countries_rv_countries_container)?.adapter = fragment.adapter
        fragment.view?.findViewById<ProgressBar>(R.id.fr_countries_progress_bar)?.visibility = View.GONE
    }

}
