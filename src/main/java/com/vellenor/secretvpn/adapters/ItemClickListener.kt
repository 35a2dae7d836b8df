/*
 * Callback for a tapped item, given the view, its data and position.
 */
package com.vellenor.secretvpn.adapters

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(view: View, data: T, position: Int)
}
