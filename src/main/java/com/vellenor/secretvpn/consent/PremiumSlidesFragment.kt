/*
 * Shows one slide: an image, a title and, when given, a description. The setters keep resource IDs
 * only in fields, which a fragment recreated by the system loses, so onSaveInstanceState saves
 * them and they are read back both before the layout is chosen and when the views are filled.
 */
package com.vellenor.secretvpn.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellenor.secretvpn.R
import com.vellenor.secretvpn.ui.BaseFragment

class PremiumSlidesFragment : BaseFragment() {
    private var titleRes = -1
    private var descriptionRes = -1
    private var imageRes = -1
    /**
     * Kept from onCreateView so getLayoutId, which gets no bundle, can restore the IDs before
     * picking a layout.
     */
    private var savedState: Bundle? = null
    fun setData(@DrawableRes drawableRes: Int, @StringRes titleRes: Int): PremiumSlidesFragment {
        this.titleRes = titleRes
        imageRes = drawableRes
        return this
    }

    override fun getLayoutId(): Int {
        restoreState(savedState)
        // A description of -1 selects the first layout; any other value selects the v2 layout.
        return if (descriptionRes == -1) R.layout.fragment_premium_slides else R.layout.fragment_premium_slides_v2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        savedState = savedInstanceState
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Saves -1 values too, so a slide without a description still picks the first layout after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("titleResource", titleRes)
        outState.putInt("imageResource", imageRes)
        outState.putInt("descriptionResource", descriptionRes)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState(savedInstanceState)
        // Reached when neither setter ran and no saved state supplied the IDs.
        if (titleRes == -1 || imageRes == -1) throw NullPointerException("You must call PremiumSlidesFragment.setData with valid IDs while constructing the object first.")
        requireView().findViewById<AppCompatTextView>(R.id.fr_premium_slides_tv_title)?.setText(titleRes)
        requireView().findViewById<AppCompatImageView>(R.id.fr_premium_slides_iv_content)?.setImageResource(imageRes)
        if (descriptionRes != -1) requireView().findViewById<AppCompatTextView>(R.id.fr_premium_slides_tv_description)?.setText(descriptionRes)
    }

    fun setDataWithDescription(@DrawableRes drawableRes: Int, @StringRes titleRes: Int, @StringRes descriptionRes: Int): PremiumSlidesFragment {
        this.titleRes = titleRes
        imageRes = drawableRes
        this.descriptionRes = descriptionRes
        return this
    }

    private fun restoreState(savedState: Bundle?) {
        // With no bundle, the fields keep the values the setters stored.
        if (savedState == null) return
        titleRes = savedState.getInt("titleResource")
        descriptionRes = savedState.getInt("descriptionResource")
        imageRes = savedState.getInt("imageResource")
    }
}
