package com.vellenor.secretvpn.ui

import android.view.KeyEvent
import android.view.View

class FragmentKeyListener(private val fragment : BaseFragment) : View.OnKeyListener {

    /**
     * Only the back key is consumed; every other key passes through.
     */
    override fun onKey(v : View ?, keyCode : Int, event : KeyEvent ?) : Boolean {
        val isKeyBack = (keyCode == KeyEvent.KEYCODE_BACK)

        if (isKeyBack) {
            fragment.goBack()
        }

        return isKeyBack
    }
}
