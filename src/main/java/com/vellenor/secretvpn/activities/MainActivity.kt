/*
 * Runs the main VPN screen, where a tap on the connect container either stops the tunnel or picks
 * a server and starts a connection, with a repeating alpha crossfade between the disabled and
 * enabled backgrounds while the state changes. To connect, startVpnConnection finds a profile (a
 * best-ping search or the servers of the chosen location), requestVpnPermission asks for VPN
 * permission, and onActivityResult with request code 120 stores the service intent on the
 * application object and binds the VPN service. The application object keeps the service intent,
 * start time and location name so they outlive this activity, while profile, vpnTunnel,
 * selectedCountry and locationIndex carry the user's choice between these steps. The show*Ui
 * methods swap the status views and click listeners, and a timer task on the main-thread handler
 * is posted once connected and removed when stopping. Preference checks decide when the setup
 * wizard, premium screen, rate dialog and country picker open.
 */
package com.vellenor.secretvpn.activities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.billingclient.api.SkuDetails
import com.syvano.easyfeedback.EasyFeedback
import com.valsalor.analyticsmodule.AnalyticsManager
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.navigation.NavigationView
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.SecretVPN
import com.vellenor.secretvpn.adapters.ItemClickListener
import com.vellenor.secretvpn.billing.AesEncryptor
import com.vellenor.secretvpn.billing.BestPingFinder
import com.vellenor.secretvpn.billing.BestPingState
import com.vellenor.secretvpn.billing.NetworkChecker
import com.vellenor.secretvpn.billing.PurchasesManager
import com.vellenor.secretvpn.billing.SharedPrefsHelper
import com.vellenor.secretvpn.consent.CountriesFragment
import com.vellenor.secretvpn.core.ConnectionStatus
import com.vellenor.secretvpn.core.ProfileManager
import com.vellenor.secretvpn.core.VpnProfile
import com.vellenor.secretvpn.core.VpnStatus
import com.vellenor.secretvpn.core.VpnTunnel
import com.vellenor.secretvpn.models.Country
import com.vellenor.secretvpn.ui.BaseActivity
import com.vellenor.secretvpn.views.CustomizedTitleToolbar
import com.vellenor.secretvpn.views.ImageViewContainer
import com.vellenor.secretvpn.views.SquareContainer

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * The activity is its own click listener for the connect and country containers, and also receives
 * country picks, drawer menu selections and purchase changes.
 */
class MainActivity : BaseActivity(), View.OnClickListener, ItemClickListener<Country>, NavigationView.OnNavigationItemSelectedListener, PurchasesManager.PurchaseListener {

    /**
     * Written under "wasAnimationRunning" in onSaveInstanceState and read back by restoreState.
     */
    internal var animationRunning: Boolean = false
    internal var wasConnected: Boolean = false
    internal var connectEnabled = true
    /**
     * Set to true by animateSwitch when a transition starts; in this class it is reset only when
     * the VPN permission request is cancelled.
     */
    internal var switching: Boolean = false
    internal var receiverRegistered: Boolean = false
    private var connectClicked: Boolean = false
    internal var firstLaunch: Boolean = true
    /**
     * True while a disconnect requested through the intent is pending; it stops onPause from
     * unbinding, and stopVpnService clears it.
     */
    internal var disconnectRequested = false
    internal var profile: VpnProfile? = null
    internal var vpnTunnel: VpnTunnel? = null
    /**
     * Position from the country picker: 0 is the best-location entry, and position n maps to group
     * index n - 1 in startVpnConnection.
     */
    private var selectedCountry = 0
    /**
     * onActivityResult passes this to groupIndex to name the location; -1 skips the location and
     * subscription extras.
     */
    private var locationIndex = 0
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Posted on handler by showConnectedUi and removed by showStoppingUi.
     */
    internal val timerTask = StatusUpdater(this)
    internal val mutex = Any()
    internal val statusReceiver = VpnStateReceiver(this)
    /**
     * The same instance must be passed to bindService and unbindService, so it is created once per
     * activity.
     */
    private val serviceConnection = VpnServiceConnection(this)
    /**
     * Starts as an unstarted animator, so isRunning reads false until the first animateSwitch
     * replaces it.
     */
    internal var colorAnimation: ValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
    /**
     * -1 means no connection start is known; otherwise it is a SystemClock.uptimeMillis value.
     */
    internal var startTime: Long = -1
    /**
     * -1 means no best profile is known yet, which makes startVpnConnection run a fresh
     * BestPingFinder search.
     */
    internal var profileId: Int = -1
    internal var locationName: String? = ""

    companion object {
        /**
         * Synchronized because it may be written off the main thread; iterating it still needs a
         * lock on the list itself.
         */
        internal val pingValues = Collections.synchronizedList(ArrayList<Float>())

        /**
         * Returns the shared synchronized list itself, not a copy.
         */
        fun getPingValues() : List<Float> {
            return pingValues
        }
    }

    /**
     * Opens the feedback flow with device information attached.
     */
    private fun sendFeedback() {
        val feedbackBuilder = EasyFeedback.Builder(this)
        feedbackBuilder.setEmail("feedback@vendor.example")
        feedbackBuilder.attachDeviceInfo()
        feedbackBuilder.build().start()
    }

    /**
     * Four cases: a tunnel is already running (nothing happens); a location and a profile are set
     * (launch it); best location (find the best profile); a specific location with no profile yet
     * (ping that location's servers).
     */
    private  fun startVpnConnection() {
        // Both cases share this branch, but a running tunnel skips the launch, so a second call
        // while connected does nothing.
        if (isVpnRunning || (selectedCountry != 0 && profile != null)) {
            if (!isVpnRunning) {
                // The Elvis return covers profile changing to null after the check above.
                launchProfile(profile ?: return)
            }
        } else if (selectedCountry == 0) {
            // The location shown for the best server is the group of the profile it connects to.
            locationIndex = BestPingState.serverGroups.getGroupList(true).indexOf(profileId)
            // If a best profile id is already known it is resolved on a worker thread; otherwise a
            // new best-ping search over all groups starts.
            if (profileId != -1) {
                Thread(BestProfileRunnable(this)).start()
            } else {
                BestPingFinder(this, true, true, BestProfileResultListener(this)).start()
            }
        } else {
            // Picker position 3, for example, gives groupIndex(2).
            val index = BestPingState.serverGroups.groupIndex(selectedCountry - 1)
            if (index != -1) {
                // Only sent when the location resolves to a group, so an unknown position sends no
                // event.
                val serverResultAnalytics = AnalyticsManager.createEvent(this, "manually_selected_profile")
                serverResultAnalytics.addParam("profile_location", BestPingState.serverGroups.getLocationKey(index))
                serverResultAnalytics.send()

                // The server list for the group is read from an encrypted file; a null result ends
                // the attempt quietly, with no profile and no message.
                val servers = AesEncryptor.loadEncryptedLines(this, BestPingState.serverGroups.getGroupList(true)[index])
                if (servers != null) {
                    BestPingState(servers, SelectedProfileCallback(this)).execute()
                }
            }
        }
    }

    /**
     * The dialog is built before the listeners are set, so the rating and later handlers both get
     * the same dialog instance.
     */
    internal fun showRateDialog() {
        val builder = AlertDialog.Builder(this)
        val dialogView: View = View.inflate(this, R.layout.fragment_rate_us, null)

        val ratingBar = dialogView.findViewById<RatingBar>(R.id.b_rate_us_rating_bar)
        val later = dialogView.findViewById<View>(R.id.b_rate_us_later)

        builder.setView(dialogView)
        val dialog = builder.create()

        // Both views are looked up with safe calls, so a layout without them still shows the
        // dialog, just without those handlers.
        ratingBar?.onRatingBarChangeListener = RateUsRatingListener(this, dialog)
        later?.setOnClickListener (RateUsLaterClickListener(this, dialog))

        dialog.setOnDismissListener(RateUsDismissListener(this))

        dialog.show()
        // The view event is sent only after show() has run.
        AnalyticsManager.createEvent(this, "RateUs_PopUp_view").send()
    }

    /**
     * Runs on create and on the consent intent: without the privacy agreement the setup wizard
     * replaces the whole task; otherwise a user with no subscription may be sent to the premium
     * screen.
     */
    private fun showStartupScreens() {
        val privacyPolicyShown = SharedPrefsHelper.getPref("privacy_policy_agreed", false)
        if (!privacyPolicyShown) {
            // CLEAR_TASK with CLEAR_TOP ends this activity's task, so back from the wizard does
            // not return here.
            startActivity(Intent(this, SetupWizardWelcomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        } else if (!SharedPrefsHelper.isSubscriptionEnabled) {
            // When shouldShowScrollScreen is false, the premium screen opens even if
            // PremiumScrollActivity is already active.
            if (SharedPrefsHelper.shouldShowScrollScreen()) {
                // Before the intro is seen, the premium screen is not opened here when the
                // activity was launched from the startup activity or while PremiumScrollActivity is
                // active.
                if (intent != null && "mainActivity_FROM_STARTUP_ACTIVITY" == intent.action) {
                    return
                }
                if (PremiumScrollActivity.active) {
                    return
                }
            }
            startActivity(Intent(this, PremiumScrollActivity::class.java))
        }
    }

    /**
     * Stops the tunnel and drops all connection state. Clearing the application intent also stops
     * bindVpnService from binding again until a new permission result sets it.
     */
    private fun stopVpnService() {
        try {
            // Errors from the tunnel are ignored so the cleanup below always runs.
            vpnTunnel?.setRunning(false)
        } catch (ignored: Exception) { }

        (application as SecretVPN).intent = null
        (application as SecretVPN).startTime = -1
        // Clearing profile makes the next startVpnConnection search for a profile again instead of
        // reusing this one.
        profile = null
        disconnectRequested = false
        unbindVpnService()
    }

    private fun showCountryPicker() {
        // Uses the arrow view as a sign that the main layout is present; without it no picker
        // opens.
        if (findViewById<ImageView>(R.id.ac_main_iv_country_arrow) == null) {
            return
        }

        val fragment = CountriesFragment()
        fragment.setListener(this)
        // The picker gets the shared ping list itself, so values added later are seen in it.
        fragment.addPingValues(pingValues)
        val fragmentBuilder = beginFragment(fragment, CountryContainerListener(this))
        // Adding to the back stack lets the back key close the picker through handleBack.
        fragmentBuilder.setAddToBackStack(true)
        fragmentBuilder.setDimDuration(300)
        fragmentBuilder.commit()
    }

    /**
     * unbindService throws when the connection is not bound, so the catch makes repeated calls
     * from onPause, stopVpnService and elsewhere harmless.
     */
    internal fun unbindVpnService() {
        try {
            unbindService(serviceConnection)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Request code 120 matches the one used in requestVpnPermission, which also calls this method
     * directly when permission was already granted.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK but no profile, nothing happens: control falls to the cancelled
                // check, which does not match.
                profile?.let {
                    ProfileManager.rememberProfile(this, it)
                    val intent = profile?.buildIntent(baseContext)
                    val app = application as SecretVPN
                    if (intent != null) {
                        // The profile and location extras travel in the intent that bindVpnService
                        // later uses.
                        intent.putExtra("com.vellenor.secretvpn.PROFILE_EXTRA", profile)
                        if (locationIndex != -1) {
                            // Example: picker position 3 set locationIndex 2, so the name comes
                            // from the group at groupIndex(2).
                            locationName = getString(BestPingState.serverGroups.getNameRes(BestPingState.serverGroups.groupIndex(locationIndex)))
                            intent.putExtra("com.vellenor.secretvpn.LOCATION_EXTRA", locationName)
                            intent.putExtra("com.vellenor.secretvpn.SUBSCRIPTION_EXTRA", SharedPrefsHelper.isSubscriptionEnabled)
                        }
                        // Stored on the application object so the intent outlives this activity;
                        // bindVpnService reads it from there.
                        app.intent = intent
                        connectEnabled = true
                        bindVpnService()
                    }
                    // Returns even when buildIntent gave null, so a profile that yields no intent
                    // binds nothing and shows no error.
                    return
                }
            }

            // On a cancel the connection state is reported as not connected and switching is
            // cleared; the toast is shown only on API 24 and above.
            if (resultCode == RESULT_CANCELED) {
                VpnStatus.updateState("USER_VPN_PERMISSION_CANCELLED", "", R.string.vpn_permission_cancelled, ConnectionStatus.LEVEL_NOTCONNECTED)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    VpnStatus.logError(R.string.vpn_permission_title)
                    showToast(R.string.vpn_permission_title)
                }
                switching = false
            }
        }
    }

    /**
     * Closes the drawer first, then any fragment handled by handleBack, and only then falls back
     * to the default back behavior.
     */
    override fun onBackPressed() {
        // Without the drawer layout the back key does nothing at all.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout) ?: return

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        }

        // handleBack clears the dimmed overlay before it pops.
        if (handleBack()) {
            return
        }

        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // A view at alpha 0 is fully transparent and is treated as not clickable.
        if (v == null || v.alpha == 0.0f) return

            when (v.id) {
                R.id.ac_main_ll_vpn_container -> {
                    // connectClicked is set before the finishing check, so it is true even when
                    // the tap is then ignored.
                    connectClicked = true
                    Log.d(getTag(), "onClick called.")
                    // The running state is read once and used for both the analytics event and the
                    // toggle, so both agree.
                    if (isFinishing) return
                    val running = isVpnRunning
                    if (running) {
                        AnalyticsManager.createEvent(this, "Main_Screen_Disconnect_click").send()
                    } else {
                        AnalyticsManager.createEvent(this, "Main_Screen_Connect_click").send()
                    }

                    Log.d(getTag(), "activity not null")

                    // When the rate popup is due, a connect tap only shows the dialog and does not
                    // connect; a disconnect tap always goes ahead.
                    if (!running && SharedPrefsHelper.shouldShowPopup()) {
                        showRateDialog()
                    } else if (NetworkChecker.isConnected(this)) {
                        // running doubles as the stop flag: a tap while connected disconnects.
                        toggleVpn(running, !SharedPrefsHelper.isSubscriptionEnabled)
                    } else {
                        // With no network the container swings for 500 ms and a toast explains why
                        // nothing happened.
                        val container = findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container)
                        if (container != null) {
                            YoYo.with(Techniques.Swing).duration(500L).playOn(container)
                        }
                        showToast(R.string.no_internet_connection)
                    }
                }
                R.id.ac_main_rl_country_container -> {
                    AnalyticsManager.createEvent(this, "Main_Screen_Locations_click").send()
                    // The listener is removed before the picker opens, so further taps do nothing
                    // until a listener is set again.
                    if (findViewById<RelativeLayout>(R.id.ac_main_rl_country_container) != null) {
                        findViewById<RelativeLayout>(R.id.ac_main_rl_country_container).setOnClickListener(null)
                    }
                    showCountryPicker()
                }
            }

    }

    /**
     * handleIntent runs before the views are set up; a notification disconnect at this point
     * depends on created and vpnTunnel, so on a fresh start it is left to the service connection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        restoreState(savedInstanceState)
        setupViews()
        fetchServerList()
        showStartupScreens()
        // The timer and location label continue from the application's values when the activity is
        // recreated during a connection.
        startTime = (application as SecretVPN).startTime
        locationName = (application as SecretVPN).locationName
        prepareState()
    }

    private fun prepareState() {
    }

    /**
     * Handles a new intent for an activity that already exists, such as the disconnect action.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // While a notification disconnect is pending the binding is kept, so the tunnel stays
        // reachable until stopVpnService runs.
        if (!disconnectRequested)
            unbindVpnService()


        // The receiver stays registered while the application reports connecting. The flag is
        // cleared so a later pause does not unregister it twice, which would throw.
        if (receiverRegistered) {
            if (!(application as SecretVPN).connecting) {
                applicationContext.unregisterReceiver(statusReceiver)
                receiverRegistered = false
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        restoreState(savedInstanceState)
    }

    /**
     * Passing false means the status is refreshed without treating this as a fresh connection.
     */
    override fun onResume() {
        super.onResume()
        refreshStatus(false)
    }

    /**
     * Only the animation flag is saved; the connection state comes back from the application
     * object and the tunnel.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("wasAnimationRunning", animationRunning)
    }

    /**
     * Checked again on every start, so a user with no subscription who returns to the app may see
     * the premium screen again.
     */
    override fun onStart() {
        super.onStart()
        maybeShowPremium(SharedPrefsHelper.isSubscriptionEnabled)
    }

    /**
     * Shows the disabled background and the not-connected texts, and makes the connect container
     * clickable again.
     */
    internal fun showDisconnectedUi() {
        if (!isFinishing) {
            var view: View? = findViewById(R.id.ac_main_fl_vpn_disabled_background)
            if (view != null) {
                view.alpha = 1.0f
            }
            view = findViewById(R.id.ac_main_fl_vpn_enabled_background)
            if (view != null) {
                view.alpha = 0.0f
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            if (view != null) {
                view.visibility = View.VISIBLE
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            if (view != null) {
                view.setText(R.string.vpn_status_description_not_connected)
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status)
            if (view != null) {
                view.setText(R.string.vpn_status_not_connected)
            }
            // Restores the click listener that showConnectingUi or showStoppingUi removed.
            view = findViewById<View>(R.id.ac_main_ll_vpn_container)
            if (view != null) {
                view.setOnClickListener(this)
            }
        }
    }

    /**
     * Removes the tap handler so a second tap cannot start another switch while stopping. The
     * timer is removed even when the activity is finishing.
     */
    private fun showStoppingUi() {
        var view: View?
        if (!isFinishing) {
            view = findViewById<View>(R.id.ac_main_ll_vpn_container)
            if (view != null) {
                view.setOnClickListener(null)
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            if (view != null) {
                view.visibility = View.GONE
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status)
            if (view != null) {
                view.setText(R.string.vpn_status_stopping)
            }
        }
        handler.removeCallbacks(timerTask)
    }

    /**
     * Shows the enabled background and the connected texts, restores the tap handler and starts
     * the elapsed-time timer.
     */
    internal fun showConnectedUi() {
        var view: View?
        if (!isFinishing) {
            view = findViewById(R.id.ac_main_fl_vpn_disabled_background)
            if (view != null) {
                view.alpha = 0.0f
            }
            view = findViewById(R.id.ac_main_fl_vpn_enabled_background)
            if (view != null) {
                view.alpha = 1.0f
            }
            view = findViewById<View>(R.id.ac_main_ll_vpn_container)
            if (view != null) {
                view.setOnClickListener(this)
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            if (view != null) {
                view.visibility = View.VISIBLE
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status)
            if (view != null) {
                view.setText(R.string.vpn_status_connected)
            }
        }
        // The start time is kept when already set, so returning to a running connection keeps the
        // original timer base.
        if (startTime == -1L) {
            startTime = SystemClock.uptimeMillis()
        }
        // handler.post runs timerTask on the main thread.
        handler.post(timerTask)
    }

    /**
     * Removes the tap handler until showConnectedUi or showDisconnectedUi sets it again.
     */
    private fun showConnectingUi() {
        var view: View?
        if (!isFinishing) {
            view = findViewById(R.id.ac_main_ll_vpn_container)
            if (view != null) {
                view.setOnClickListener(null)
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            if (view != null) {
                view.visibility = View.GONE
            }
            view = findViewById<TextView>(R.id.ac_main_tv_vpn_status)
            if (view != null) {
                view.setText(R.string.vpn_status_connecting)
            }
        }
    }

    /**
     * Binds only when a service intent has been stored; BIND_AUTO_CREATE creates the service if it
     * is not already running.
     */
    internal fun bindVpnService() {
        (application as SecretVPN).intent?.let {
            bindService(
                it, serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Starts a best-ping search over all groups when the activity is created.
     */
    private fun fetchServerList() {
        BestPingFinder(this, true, true, ProfileResultListener(this)).start()
    }

    /**
     * Chooses the background that matches the tunnel state read at call time.
     */
    internal fun currentSquare(): View? {
        return if (isVpnRunning) {
            findViewById(R.id.ac_main_fl_vpn_enabled_background)
        } else findViewById(R.id.ac_main_fl_vpn_disabled_background)
    }

    /**
     * Sets the default best-location flag and name, which match selectedCountry 0, and wires the
     * click and drawer listeners.
     */
    private fun setupViews() {
        setSupportActionBar(findViewById<CustomizedTitleToolbar>(R.id.toolbar))

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)

        if (drawerLayout != null) {
            // The drawer toggle is created and synced only when the drawer layout exists.
            val actionBarDrawerToggle: ActionBarDrawerToggle = MainDrawerToggle(drawerLayout, this, drawerLayout, findViewById<CustomizedTitleToolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close, this)
            drawerLayout.addDrawerListener(actionBarDrawerToggle)
            actionBarDrawerToggle.drawerArrowDrawable.color = Color.parseColor("#363636")
            actionBarDrawerToggle.syncState()
        }

        var imageView = findViewById<AppCompatImageView>(R.id.ac_main_iv_country_icon)
        if (imageView != null) {
            imageView.setImageResource(R.drawable.flag_auto)
        }

        var textView = findViewById<TextView>(R.id.ac_main_tv_country_name)
        if (textView != null) {
            textView.setText(R.string.best_location)
        }

        val vpnContainer = findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container)
        vpnContainer?.setOnClickListener(this)

        val relativeLayout = findViewById<RelativeLayout>(R.id.ac_main_rl_country_container)
        relativeLayout?.setOnClickListener(this)

        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView?.setNavigationItemSelectedListener(this)

        // Also called from onStart, so the premium check can run twice during one launch.
        maybeShowPremium(SharedPrefsHelper.isSubscriptionEnabled)
    }

    internal val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Any exception from the tunnel is read as not running, so a broken tunnel shows as
     * disconnected.
     */
    internal val isVpnRunning: Boolean
        get() {
            try {
                if (vpnTunnel != null && vpnTunnel!!.isRunning) {
                    return true
                }
            } catch (ignored: Exception) {}

            return false
        }

    /**
     * A validation error other than the password error is shown as a toast only on the main
     * thread; with no error, the password error, or off the main thread, the permission step goes
     * on.
     */
    internal fun requestVpnPermission() {
        val errorId = profile?.validate(this)
        if (!(errorId == null || errorId == R.string.password_error || !isMainThread)) {
            Toast.makeText(this, errorId, Toast.LENGTH_SHORT).show()
        } else {
            var intent: Intent? = null
            try {
                // VpnService.prepare returns null when permission is already granted; an exception
                // here is treated the same way.
                intent = VpnService.prepare(this@MainActivity)
            } catch (ignored: Exception) { }

            if (intent != null) {
                VpnStatus.updateState("USER_VPN_PERMISSION", "", R.string.vpn_permission_request, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT)
                try {
                    // The result comes back to onActivityResult with request code 120.
                    startActivityForResult(intent, 120)
                } catch (e: ActivityNotFoundException) {
                    VpnStatus.logError(R.string.vpn_module_not_found)
                    AnalyticsManager.createEvent(this, "vpn_module_not_found").send()
                }

            } else {
                // Permission is already granted, so the granted path runs at once without a system
                // dialog.
                onActivityResult(120, RESULT_OK, null)
            }
        }
    }

    /**
     * The running state is read once and passed to the worker thread as well.
     */
    internal fun refreshStatus(connected: Boolean) {
        val running = isVpnRunning
        Thread(DeferredStartupRunnable(this, connected, running)).start()
        // While a switch animation runs, the views are left to the animation instead of being set
        // here.
        if (!colorAnimation.isRunning) {
            updateStatusView(running)
        }
        // wasConnected is reset after each refresh.
        wasConnected = false
    }

    /**
     * The consent action only repeats the startup screen checks; any other action sets
     * disconnectRequested, clearing it for actions that are not a disconnect.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            if ("com.vellenor.secretvpn.FROM_CONSENT" == intent.action) {
                showStartupScreens()
            } else {
                disconnectRequested = "com.vellenor.secretvpn.DISCONNECT_VPN" == intent.action
                if (disconnectRequested) {
                    AnalyticsManager.createEvent(this, "Notification_Disconnect_click").send()
                    // Blocks new connects while the requested disconnect is pending.
                    connectEnabled = false
                }
                // A notification disconnect is performed as a tap on the connect container and
                // goes through the same checks as a user tap. A new activity has no tunnel yet:
                // VpnServiceConnection taps once it is bound.
                if (created && disconnectRequested && vpnTunnel != null) {
                    onClick(findViewById<ImageViewContainer>(R.id.ac_main_ll_vpn_container))
                }
            }
        }
    }

    // Opens the store listing in the Play Store app, or in the browser when it is missing
    internal fun openStoreListing(context: Context, packageName: String) {
        val intent = Intent("android.intent.action.VIEW", Uri.parse("market://details?id=$packageName"))
        var found = false
        for (info in context.packageManager.queryIntentActivities(intent, 0)) {
            if (info.activityInfo.applicationInfo.packageName != "com.android.vending") {
                continue
            }
            val activityInfo = info.activityInfo
            val componentName = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
            // NEW_TASK lets this start from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            intent.component = componentName
            context.startActivity(intent)
            found = true
            break
        }
        // The web page is used when no matching store activity was found.
        if (!found) {
            context.startActivity(Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * The enabled background fades out and the disabled one fades in when stopping, and the
     * reverse when connecting; each crossfade lasts 1000 ms.
     */
    private fun toggleVpn(stop: Boolean, canConnect: Boolean) {

        val currentSquare = findViewById<SquareContainer>(R.id.ac_main_fl_vpn_enabled_background)
        val nextSquare = findViewById<SquareContainer>(R.id.ac_main_fl_vpn_disabled_background)

        if (stop) {
            // The tunnel stops before the animation starts, so the animation only shows a stop
            // that has already been requested.
            stopVpnService()
            connectEnabled = false

            Log.d(getTag(), "open")

            animateSwitch(currentSquare, nextSquare, stop, 1000)
        } else {
            Log.d(getTag(), "not open")

            // The connection search starts before the connecting animation; it runs on other
            // threads and does not wait for it.
            startVpnConnection()
            animateSwitch(nextSquare, currentSquare, stop, 1000)
        }
    }

    /**
     * Same gate as the startup path: the screen opens only after privacy agreement and only when
     * PremiumScrollActivity is not active.
     */
    private fun maybeShowPremium(subscribed: Boolean) {
        if (!subscribed) {
            val shown = SharedPrefsHelper.getPref("privacy_policy_agreed", false)
            if (shown && !PremiumScrollActivity.active) {
                startActivity(Intent(this@MainActivity, PremiumScrollActivity::class.java))
            }
        }
    }

    /**
     * Sets the final alpha values and status text at once; does nothing while the crossfade runs,
     * so it cannot interrupt a transition.
     */
    private fun updateStatusView(connected: Boolean) {
        if (isFinishing || colorAnimation.isRunning) {
            return
        }

        // The connected branch leaves the description text as it is; only the disconnected branch
        // resets it.
        if (connected) {
            var currentSquare = findViewById<View>(R.id.ac_main_fl_vpn_enabled_background)
            if (currentSquare != null) {
                currentSquare.alpha = 1.0f
            }

            currentSquare = findViewById<View>(R.id.ac_main_fl_vpn_disabled_background)
            if (currentSquare != null) {
                currentSquare.alpha = 0.0f
            }

            val textView = findViewById<TextView>(R.id.ac_main_tv_vpn_status)
            textView?.setText(R.string.vpn_status_connected)
        } else {
            var currentSquare = findViewById<View>(R.id.ac_main_fl_vpn_enabled_background)
            currentSquare?.alpha = 0.0f

            currentSquare = findViewById<View>(R.id.ac_main_fl_vpn_disabled_background)
            currentSquare?.alpha = 1.0f

            var textView = findViewById<TextView>(R.id.ac_main_tv_vpn_status)
            textView?.setText(R.string.vpn_status_not_connected)

            textView = findViewById<TextView>(R.id.ac_main_tv_vpn_status_description)
            textView?.setText(R.string.vpn_status_description_not_connected)
        }
    }

    /**
     * Selection work for the profile runs on a new worker thread, not on the main thread.
     */
    internal fun launchProfile(selectedProfile: VpnProfile) {
        Thread(ServerSelectedRunnable(this, selectedProfile)).start()
    }

    /**
     * Updates the flag and name, then records the pick that startVpnConnection will use on the
     * next connect.
     */
    override fun onItemClick(view: View, country: Country, position: Int) {

        if (!isFinishing) {
            val iconView = findViewById<AppCompatImageView>(R.id.ac_main_iv_country_icon)
            if (iconView != null) {
                iconView.setImageResource(country.flagRes)
            }

            val nameView = findViewById<TextView>(R.id.ac_main_tv_country_name)
            if (nameView != null) {
                nameView.setText(country.name)
            }

        }

        selectedCountry = position

        // Example: position 2 gives locationIndex 1; position 0 uses the group of the best
        // profile, or -1 when profileId is not in the list.
        if (position != 0) {
            locationIndex = position - 1
        } else {
            locationIndex = BestPingState.serverGroups.getGroupList(true).indexOf(profileId)
        }
    }

    /**
     * Called from onCreate and from onRestoreInstanceState; a null bundle leaves animationRunning
     * unchanged.
     */
    private fun restoreState(savedInstanceState: Bundle?) {

        savedInstanceState?.let {
            animationRunning = it.getBoolean("wasAnimationRunning", false)
        }
    }

    /**
     * BaseActivity reads these ids for its background view, fragment container and layout.
     */
    override fun getBackgroundViewId(): Int {
        return R.id.crop_image_view
    }

    override fun getContainerId(): Int {
        return R.id.fragment_holder
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Hours are not wrapped at 24. Example: 3,723,456 ms gives 1 h, 62 % 60 = 2 min, 3723 % 60 = 3
     * s and 456 ms, so "01:02:03.456".
     */
    internal fun formatElapsed(elapsedMillis: Long, withMs: Boolean): String {

        val hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) % 60
        // String.format uses the default locale, so the digits follow the device settings.
        val millis = TimeUnit.MILLISECONDS.toMillis(elapsedMillis) % 1000

        return if (withMs) {
            String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis)
        } else String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    private fun animateSwitch(currentView: View?, nextView: View?, stop: Boolean, durationMs: Long) {
        // With a missing view, nothing changes, not even switching or the status texts.
        if (currentView == null || nextView == null) {
            return
        }

        // switching is set before the status views change.
        switching = true

        if (!stop) {
            showConnectingUi()
        } else {
            showStoppingUi()
        }

        // A fresh animator is made each time. With INFINITE and REVERSE the alpha runs from 1 to 0
        // and back every durationMs and never ends by itself, so isRunning stays true until the
        // animator is cancelled.
        colorAnimation = ValueAnimator.ofFloat(1.0f, 0.0f)
        colorAnimation.repeatCount = ValueAnimator.INFINITE
        colorAnimation.setDuration(durationMs)
        colorAnimation.repeatMode = ValueAnimator.REVERSE

        // The update listener gets both views, so one animated value drives the two alphas.
        colorAnimation.addUpdateListener(AlphaCrossfadeListener(this, currentView, nextView))

        colorAnimation.addListener(RepeatingAnimatorListener(this))

        colorAnimation.start()
    }

    /**
     * Each drawer item sends its analytics event after acting; unknown items do nothing, and the
     * drawer always closes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.drawer_feedback -> {
                sendFeedback()
                AnalyticsManager.createEvent(this, "Left_Menu_Feedback_click").send()
            }
            R.id.drawer_privacy_policy -> {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.vendor.example/privacy.html")))
                AnalyticsManager.createEvent(this, "Left_Menu_PrivacyPolicy_click").send()
            }
            R.id.drawer_rate_us -> {
                showRateDialog()
                AnalyticsManager.createEvent(this, "Left_Menu_RateUs_click").send()
            }
            R.id.drawer_terms_of_use -> {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.vendor.example/terms.html")))
                AnalyticsManager.createEvent(this, "Left_Menu_TermsOfUse_click").send()
            }
            else -> {}
        }

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout?.closeDrawer(GravityCompat.START)
        // Returning true marks the item as handled.
        return true
    }

    /**
     * The purchased flag is passed as the subscription state, so a purchase stops the premium
     * screen from opening here.
     */
    override fun onPurchaseStatusChanged(purchased: Boolean, subscribed: Boolean) {
        maybeShowPremium(purchased)
    }

    override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) {
    }
}
