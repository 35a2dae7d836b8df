/*
 * Drawer toggle for the main screen that keeps the behaviour of ActionBarDrawerToggle and also
 * sends a Left_Menu_view analytics event each time the drawer finishes opening.
 */
package com.vellenor.secretvpn.activities

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.valsalor.analyticsmodule.AnalyticsManager

class MainDrawerToggle internal constructor(
    private val drawerLayout: DrawerLayout,
    activity: Activity?,
    drawerLayout1: DrawerLayout?,
    toolbar: Toolbar?,
    openDrawerContentDescRes: Int,
    closeDrawerContentDescRes: Int,
    private val mainActivity: MainActivity
) : ActionBarDrawerToggle(
    activity,
    drawerLayout1,
    toolbar,
    openDrawerContentDescRes,
    closeDrawerContentDescRes
) {
    override fun onDrawerOpened(drawerView: View) {
        // The superclass call comes first, so the toggle's own open handling runs before the event
        // is logged.
        super.onDrawerOpened(drawerView)
        AnalyticsManager.createEvent(drawerView.context, "Left_Menu_view").send()
    }
}
