/*
 * Base for the app's activities. It inflates the subclass layout, keeps created/started/resumed
 * flags, reports each screen to analytics and manages fragments in one container. Subclasses
 * supply getLayoutId and, to use fragments, getContainerId and optionally getBackgroundViewId.
 * Fragments are shown through beginFragment(...).commit(), which replaces the container content
 * and can blur the background view. The back key pops the fragment back stack first, removing that
 * blur, and only falls back to the default behaviour when nothing was popped. onViewReady fires
 * once, after the first layout pass.
 */
package com.vellenor.secretvpn.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.valsalor.analyticsmodule.AnalyticsActivity
import com.valsalor.analyticsmodule.AnalyticsManager
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.billing.SdkLevel
import jp.wasabeef.blurry.Blurry
import es.dmoral.toasty.Toasty

abstract class BaseActivity : AnalyticsActivity() {
    protected var created: Boolean = false
    private var started: Boolean = false
    private var resumed: Boolean = false
    private var destroyListener: OnDestroyListener? = null

    private val TAG = javaClass.name

    /**
     * -1 means no background view: findViewById(-1) returns null, so dimming and overlay clearing
     * then do nothing.
     */
    open fun getBackgroundViewId(): Int = -1

    /**
     * While this is -1, every fragment commit is skipped, because commit checks it first.
     */
    open fun getContainerId(): Int = -1

    protected abstract fun getLayoutId(): Int

    open fun isStarted(): Boolean {
        return started
    }

    fun getTag(): String {
        return TAG
    }

    protected fun handleBack(): Boolean {
        return popFragments(false)
    }


    /**
     * Falls back to the default behaviour, normally finishing the activity, only when popFragments
     * found nothing to pop or the pop threw.
     */
    override fun onBackPressed() {
        if (!handleBack())
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so the root's own layout params are dropped; setContentView
        // then gives it match-parent params.
        val view = LayoutInflater.from(this@BaseActivity).inflate(getLayoutId(), null)
        // Layout-stable plus layout-fullscreen lets content draw under the status bar while the
        // insets it sees stay constant.
        if (SdkLevel.isMarshmallow()) {
            view.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // The listener removes itself after the first layout and then calls onViewReady, so view
        // sizes are measured by then.
        view.viewTreeObserver.addOnGlobalLayoutListener(ActivityLayoutListener(this@BaseActivity, view))
        setContentView(view)
        created = true
    }

    override fun onDestroy() {
        created = false
        if (destroyListener != null) {
            destroyListener!!.onDestroyed(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        resumed = true

        // MainActivity reports "Main"; replace strips every occurrence, so a class named
        // ActivityLogActivity would report "Log".
        val screenName = javaClass.simpleName.replace("Activity", "")
        AnalyticsManager.trackScreen(this, screenName)
    }

    override fun onStart() {
        super.onStart()
        started = true
    }


    override fun onStop() {
        started = false
        super.onStop()
    }


    open fun showToast(messageRes: Int) {
        // Any failure while building or showing the toast is swallowed; for example, an unknown
        // resource id shows nothing instead of crashing.
        try {
            Toasty.custom(
                this,
                getString(messageRes),
                R.drawable.ic_circle_green_24dp,
                resources.getColor(R.color.toast_background),
                Toast.LENGTH_LONG,
                false,
                true
            ).show()
        } catch (ignored: Exception) {
        }

    }

    protected fun beginFragment(
        fragment: BaseFragment,
        callbacks: FragmentCallbacks?
    ): FragmentTransactionBuilder {
        return FragmentTransactionBuilder(fragment, callbacks)
    }

    /**
     * Clears the background blur before popping, so the revealed screen is not left dimmed.
     * Returns true whenever an entry existed and nothing threw, even if popBackStackImmediate
     * reported no pop. An IllegalStateException, such as popping after state was saved, gives
     * false.
     */
    protected fun popFragments(fullPop: Boolean): Boolean {
        if (supportFragmentManager.backStackEntryCount > 0) {
            val backGroundView = findViewById<View>(getBackgroundViewId())
            clearOverlays(backGroundView)

            try {
                supportFragmentManager.popBackStackImmediate()
                if (fullPop) {
                    supportFragmentManager.executePendingTransactions()
                }
            } catch (ignored: IllegalStateException) {
                return false
            }

            return true
        }

        return false
    }


    open fun onViewReady(view: View) {

    }

    /**
     * Blurs the view and tints it with a translucent colour, animated over duration ms. Only a
     * ViewGroup is handled, because the overlay is placed inside it.
     */
    private fun applyDimBackground(view: View?, duration: Int) {
        if (view != null && view is ViewGroup) {
            val builder = Blurry.with(this)
            builder.radius(5)
            builder.sampling(4)
            builder.color(Color.parseColor("#c4ffffff"))
            builder.animate(duration)
            builder.onto(view)
        }
    }

    private fun clearOverlays(view: View?) {
        if (view != null && view is ViewGroup) {
            Blurry.delete(view)
        }
    }


    interface OnDestroyListener {
        fun onDestroyed(activity: BaseActivity)
    }

    /**
     * Holds the options for one fragment replacement: created by beginFragment, set through
     * chained setters and applied by commit.
     */
    inner class FragmentTransactionBuilder(
        private val fragment: BaseFragment,
        callbacks: FragmentCallbacks?
    ) {
        private var addToBackStack: Boolean = false
        private var executePending: Boolean = false
        private var shouldDim: Boolean = false
        /**
         * Dimming only happens after setDimDuration, and only when the duration is above 100 ms,
         * so 100 itself dims nothing.
         */
        private var dimDuration: Int = 300
        private var enterAnim: Int = -1
        private var exitAnim: Int = -1
        private var backgroundViewId: Int = -1

        /**
         * Callbacks are attached before commit, so the fragment has them by its first onResume.
         * retainInstance false makes the fragment be recreated along with the activity.
         */
        init {
            fragment.setCallback(callbacks)
            fragment.retainInstance = false
        }

        fun setAddToBackStack(value: Boolean): FragmentTransactionBuilder {
            addToBackStack = value
            return this
        }

        /**
         * Also turns dimming on. commit reads the background view id again rather than using the
         * stored one.
         */
        fun setDimDuration(duration: Int): FragmentTransactionBuilder {
            dimDuration = duration
            backgroundViewId = this@BaseActivity.getBackgroundViewId()
            shouldDim = true
            return this
        }

        fun commit() {
            // Does nothing when there is no container or the activity is finishing.
            if (getContainerId() != -1 && !isFinishing) {
                val fragmentManager = supportFragmentManager

                try {

                    val transaction = fragmentManager.beginTransaction()

                    if (enterAnim != -1 && exitAnim != -1) {
                        transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
                    }

                    // Replace removes whatever fragment is in the container; the class name serves
                    // as both tag and back-stack name.
                    transaction.replace(getContainerId(), fragment, fragment.getClassName())

                    if (addToBackStack) {
                        transaction.addToBackStack(fragment.getClassName())
                    }

                    // commit only schedules the transaction, and the dim below starts right away.
                    // Any exception, such as committing after state was saved, is swallowed by the
                    // catch, so the fragment just does not appear and no dim is applied.
                    transaction.commit()

                    if (shouldDim && dimDuration > 100) {
                        val backGroundView = findViewById<View>(this@BaseActivity.getBackgroundViewId())
                        applyDimBackground(backGroundView, dimDuration)
                    }

                    if (executePending) {
                        fragmentManager.executePendingTransactions()
                    }
                } catch (ignored: Exception) {

                }

            }
        }
    }
}
