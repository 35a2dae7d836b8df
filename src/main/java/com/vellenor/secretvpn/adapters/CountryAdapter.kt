/*
 * Feeds a fixed list of countries to a RecyclerView, one CountryViewHolder per row. Each bind
 * gives the row's status view a RowClickListener for that country and position, and that listener
 * reads the listener field only when tapped.
 */
package com.vellenor.secretvpn.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.models.Country

class CountryAdapter(private val countries: ArrayList<Country>) : RecyclerView.Adapter<CountryViewHolder>() {
    /**
     * Internal so RowClickListener can read it; while it is null, taps do nothing.
     */
    internal var listener: ItemClickListener<Country>? = null
    fun getItem(position: Int): Country {
        return countries[position]
    }

    fun setListener(listener: ItemClickListener<Country>) {
        this.listener = listener
    }

    override fun getItemCount() = countries.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.country_holder, parent, false))
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val data = getItem(position)
        holder.bind(data)
        val statusView = holder.statusView
        statusView?.setOnClickListener(RowClickListener(this, data, position))
    }


}
