package com.vellenor.secretvpn.ui

import android.view.KeyEvent
import android.view.View

class FragmentKeyListener(private val fragment : BaseFragment) : View.OnKeyListener {

    /**
     * Only the back key is consumed; every other key passes through. One press goes back once, on
     * its up event.
     */
    override fun onKey(v : View ?, keyCode : Int, event : KeyEvent ?) : Boolean {
        val isKeyBack = (keyCode == KeyEvent.KEYCODE_BACK)

        if (isKeyBack && event?.action == KeyEvent.ACTION_UP) {
            fragment.goBack()
        }

        return isKeyBack
    }
}
