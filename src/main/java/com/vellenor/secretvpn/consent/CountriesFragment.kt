/*
 * Shows the server countries with a signal level per row. On the first resume a background thread
 * fills pingValues, or joins a running best-ping search and gets the pings later through onResult.
 * Either path ends in loadCountries, which builds rows from resource arrays and posts
 * ShowCountriesRunnable to the main thread. Premium rows open PremiumActivity; free rows go to the
 * setListener listener.
 */
package com.vellenor.secretvpn.consent

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.activities.PremiumActivity
import com.vellenor.secretvpn.adapters.CountryAdapter
import com.vellenor.secretvpn.adapters.ItemClickListener
import com.vellenor.secretvpn.billing.BestPingFinder
import com.vellenor.secretvpn.billing.BestPingState
import com.vellenor.secretvpn.billing.NetworkChecker
import com.vellenor.secretvpn.billing.ResultCallback
import com.vellenor.secretvpn.models.Country
import com.vellenor.secretvpn.ui.BaseFragment
import java.util.ArrayList
import java.util.Collections
import kotlin.math.max

class CountriesFragment : BaseFragment(), ItemClickListener<Country>, ResultCallback<BestPingFinder.PingResult> {
    internal var adapter: CountryAdapter? = null
    private var listener: ItemClickListener<Country>? = null
    /**
     * Starts the ping task on the first resume only; later resumes keep the list already built.
     */
    private var firstLoad = true

    /**
     * Filled from a background thread and read in loadCountries; iterating calls such as minOrNull
     * take the list's lock explicitly, since the wrapper does not lock iteration.
     */
    val pingValues: MutableList<Float> = Collections.synchronizedList(ArrayList())
    fun addPingValues(values: List<Float>): CountriesFragment {
        pingValues.addAll(values)
        return this
    }

    private fun startPingTask() {
        Thread(FetchPingsRunnable(this)).start()
    }

    override fun getLayoutId() = R.layout.fragment_countries
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the adapter and listener with the view, and leaves the best-ping listener set that
        // FetchPingsRunnable may have joined, so a later result no longer reaches this fragment.
        adapter = null
        listener = null
        BestPingState.listeners.remove(this)
    }

    override fun onResume() {
        super.onResume()
        if (firstLoad) {
            startPingTask()
        }
        firstLoad = false
    }

    fun setListener(listener: ItemClickListener<Country>): CountriesFragment {
        this.listener = listener
        return this
    }

    /**
     * The pings replace what the list held: while the search ran it held only the row-0 best that
     * loadCountries put in.
     */
    override fun onResult(result: BestPingFinder.PingResult) {
        pingValues.clear()
        pingValues.addAll(result.pings)
        context?.let { loadCountries(it) }
    }

    /**
     * A row with no ping value held, as while a search runs, shows an unknown ping.
     */
    fun loadCountries(context: Context?) {
        context?.let {
            val countryNames = it.resources.getStringArray(R.array.countries)
            val countryFlags = it.resources.obtainTypedArray(R.array.flags)
            val countryPremiums = it.resources.getIntArray(R.array.premium_only)
            val hasNetwork = NetworkChecker.isConnected(it)
            // An empty list gives null; null and negative minimums both become 0, which
            // pingToLevel turns into level 3.
            var pingBest: Float? = 0f
            try {
                pingBest = synchronized(pingValues) { pingValues.minOrNull() }
            } catch (ignored: Exception) {
            }
            if (pingBest == null /* we have no connection to a server at all*/ || pingBest < 0)
                pingBest = 0f
            // Inserted at index 0 for the best-server row, shifting each ping down a row: pings
            // [120, 400] become [120, 120, 400].
            pingValues.add(0, pingBest)
            val countries = ArrayList<Country>()
            // If the name, flag and premium arrays differ in length, no rows are built and the
            // list shows empty.
            if (!(countryNames.size != countryFlags.length() || countryFlags.length() != countryPremiums.size)) {
                for (i in countryNames.indices) {
                    // Rows past the end of pingValues get -1, the unknown level.
                    val pingLevel = pingToLevel(pingValues.getOrElse(i) { -1f })
                    countries.add(Country(countryFlags.getResourceId(i, R.drawable.flag_missing),
                            countryNames[i], pingLevel, countryPremiums[i] == 1))
                }
            }
            countryFlags.recycle()
            adapter = CountryAdapter(countries)
            if (adapter != null) adapter?.setListener(this)
            // This method can run on the ping thread, so attaching the adapter is posted to the
            // main looper, 300 ms later.
            Handler(Looper.getMainLooper()).postDelayed(ShowCountriesRunnable(this, hasNetwork), 300L)
        }
    }

    private fun pingToLevel(pingValue: Float): Int {
        // Steps of 270: 100 gives 3, 300 gives 2, 600 gives 1, 810 and above give 0; -1 stays -1.
        return if (pingValue == -1f) -1
        else max(0, 3 - pingValue.toInt() / 270)
    }

    override fun onItemClick(view: View, data: Country, position: Int) {
        // track click
        val activity = activity
        if (activity != null) {
            val e = AnalyticsManager.createEvent(activity, "Main_Screen_Location_choose")
            e.addParam("user_choice", data.name)
            e.send()
        }
        // Premium rows open PremiumActivity with a redirect extra and select nothing; free rows go
        // to the listener, then back.
        if (data.isPremium) startActivity(Intent(activity, PremiumActivity::class.java)
                .putExtra("com.vellenor.secretvpn.REDIRECT_EXTRA", "vipserver")) else {
            if (listener != null) listener?.onItemClick(view, data, position)
            goBack()
        }
    }
}
