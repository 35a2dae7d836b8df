/*
 * Holds the views of one country row and fills them from a Country. The views are looked up once
 * in init and may be missing from the layout, so every write is guarded by a null check. bind sets
 * the flag, the name and a Premium or Free label with its own colour, then sets the three signal
 * bars from the ping level.
 */
package com.vellenor.secretvpn.adapters

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.models.Country

class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val flagView: AppCompatImageView?
    private val nameView: TextView?
    val statusView: TextView?

    // signal
    private val topBar: View?
    private val middleBar: View?
    private val bottomBar: View?
    fun bind(data: Country) {
        if (flagView != null) flagView.setImageResource(data.flagRes)
        if (nameView != null) nameView.text = data.name
        // Both branches set text and colour, so a recycled row never keeps the other status's
        // label or colour.
        if (data.isPremium) {
            if (statusView != null) statusView.setText(R.string.premium)
            if (statusView != null) statusView.setTextColor(Color.parseColor("#f15f79"))
        } else {
            if (statusView != null) statusView.setText(R.string.free)
            if (statusView != null) statusView.setTextColor(Color.parseColor("#09ac8e"))
        }
        applySignal(data.ping)
    }

    /**
     * Maps a level from 0 to 3 onto the three bars. Any other value, such as -1 for an unknown
     * ping, shows all bars grey, so a recycled row keeps no earlier signal.
     */
    private fun applySignal(value: Int) {
        when (value) {
            // Levels 0 and 1 look the same: all three bars red, with the top one in its enabled
            // variant.
            0, 1 -> {
                if (middleBar != null) middleBar.setBackgroundResource(R.drawable.shape_state_red)
                if (bottomBar != null) bottomBar.setBackgroundResource(R.drawable.shape_state_red)
                if (topBar != null) topBar.setBackgroundResource(R.drawable.shape_state_red_enable)
            }
            // Level 2: middle and top bars orange, bottom bar red.
            2 -> {
                if (middleBar != null) middleBar.setBackgroundResource(R.drawable.shape_state_orange)
                if (bottomBar != null) bottomBar.setBackgroundResource(R.drawable.shape_state_red)
                if (topBar != null) topBar.setBackgroundResource(R.drawable.shape_state_orange)
            }
            // Level 3, the best level, turns all three bars green.
            3 -> {
                if (middleBar != null) middleBar.setBackgroundResource(R.drawable.shape_state_green)
                if (bottomBar != null) bottomBar.setBackgroundResource(R.drawable.shape_state_green)
                if (topBar != null) topBar.setBackgroundResource(R.drawable.shape_state_green)
            }
            else -> {
                if (middleBar != null) middleBar.setBackgroundResource(R.drawable.shape_state_grey)
                if (bottomBar != null) bottomBar.setBackgroundResource(R.drawable.shape_state_grey)
                if (topBar != null) topBar.setBackgroundResource(R.drawable.shape_state_grey)
            }
        }
    }

    /**
     * Runs once per holder; each later bind of a recycled row reuses these references.
     */
    init {
        flagView = itemView.findViewById(R.id.aud_iv_fg)
        nameView = itemView.findViewById(R.id.country_holder_tv_name)
        statusView = itemView.findViewById(R.id.country_holder_tv_status)
        // signal
        topBar = itemView.findViewById(R.id.country_holder_iv_top)
        middleBar = itemView.findViewById(R.id.country_holder_iv_middle)
        bottomBar = itemView.findViewById(R.id.country_holder_iv_bottom)
    }
}
