/*
 * Base for the app's fragments. It inflates the subclass layout and gives the root view focus, so
 * the back key reaches FragmentKeyListener. onViewReady is called once, after the first layout. An
 * optional FragmentCallbacks, set by the activity's transaction builder, hears onViewResumed on
 * each resume and onViewDestroyed once, after which it is dropped. Each resume is also reported to
 * analytics under the class's simple name.
 */
package com.vellenor.secretvpn.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valsalor.analyticsmodule.AnalyticsManager

abstract class BaseFragment : Fragment() {
    private var created: Boolean = false
    private var started: Boolean = false
    private var resumed: Boolean = false
    private var callback: FragmentCallbacks? = null
    private val className: String

    protected abstract fun getLayoutId(): Int

    init {
        className = javaClass.name
    }

    fun setCallback(callback: FragmentCallbacks?) {
        this.callback = callback
    }

    /**
     * Null when the fragment is detached or hosted by an activity that is not a BaseActivity.
     */
    open val baseActivity: BaseActivity?
        get() = getActivity() as? BaseActivity

    fun getClassName(): String {
        return className
    }

    /**
     * Goes through the activity, so a BaseActivity pops its fragment back stack before finishing.
     */
    open fun goBack() {
        if (getActivity() != null) {
            getActivity()!!.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        created = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        view.viewTreeObserver.addOnGlobalLayoutListener(FragmentLayoutListener(this@BaseFragment, view))
        // Clickable lets the root consume touches instead of passing them to views behind it;
        // focus is needed for the key listener to receive key events.
        view.isFocusable = true
        view.isClickable = true
        view.requestFocus()
        view.setOnKeyListener(FragmentKeyListener(this))
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
        created = false
        // Clearing the callback means that a view recreated later from the back stack resumes
        // without notifying anyone.
        if (callback != null) {
            callback!!.onViewDestroyed()
            callback = null
        }

        releaseViews()
    }

    open fun releaseViews() {}

    open fun onViewReady(view: View) {

    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        callback?.onViewResumed()

        AnalyticsManager.trackScreen(this, javaClass.simpleName)
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }


}
