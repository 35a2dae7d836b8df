/*
 * Forwards a tap on a row to the adapter's current listener, with the country and position
 * captured at bind time.
 */
package com.vellenor.secretvpn.adapters

import android.view.View
import com.vellenor.secretvpn.models.Country

class RowClickListener(private val adapter: CountryAdapter, private val country: Country, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.listener != null) adapter.listener
            ?.onItemClick(view, country, position)
    }
}
