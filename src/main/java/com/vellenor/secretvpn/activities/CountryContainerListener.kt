/*
 * Fragment callback that, when the fragment's view is destroyed, sets the activity as the click
 * listener of the country container if that view is in the layout; resume does nothing.
 */
package com.vellenor.secretvpn.activities

import android.widget.RelativeLayout
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.ui.FragmentCallbacks

class CountryContainerListener internal constructor(private val activity: MainActivity) : FragmentCallbacks {
    override fun onViewDestroyed() {
        if (activity.findViewById<RelativeLayout>(R.id.ac_main_rl_country_container) != null) {
            activity.findViewById<RelativeLayout>(R.id.ac_main_rl_country_container)
                .setOnClickListener(activity)
        }
    }

    override fun onViewResumed() {
    }
}
