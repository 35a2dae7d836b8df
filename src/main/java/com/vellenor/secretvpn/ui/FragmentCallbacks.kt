/*
 * Lets whoever begins a BaseFragment hear when its view resumes and when it is destroyed.
 */
package com.vellenor.secretvpn.ui

interface FragmentCallbacks {
    fun onViewResumed()
    fun onViewDestroyed()
}
