/*
 * Persists profiles and remembers the last connected one. ProfileManager gets the single store and
 * writes the profile with Java serialization to a private file named by its uuid plus ".vp". It
 * then records that uuid in private shared preferences.
 */
package com.vellenor.secretvpn.core

import android.content.Context
import java.io.ObjectOutputStream

/**
 * Keeps profiles in the app's files and which one was connected last.
 */
class ProfileStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("vpn_profiles", Context.MODE_PRIVATE)

    fun saveProfile(context: Context, profile: VpnProfile) {
        ObjectOutputStream(context.openFileOutput(profile.uuid + ".vp", Context.MODE_PRIVATE)).use {
            it.writeObject(profile)
        }
    }

    fun setLastConnected(profile: VpnProfile) {
        prefs.edit().putString("lastConnectedProfile", profile.uuid).apply()
    }

    companion object {
        private var instance: ProfileStore? = null

        /**
         * Synchronized so that two first callers cannot build two stores; the application context
         * is kept so that no activity is held.
         */
        @Synchronized
        fun getInstance(context: Context): ProfileStore =
            instance ?: ProfileStore(context.applicationContext).also { instance = it }
    }
}

object ProfileManager {
    fun rememberProfile(context: Context, profile: VpnProfile) {
        val store = ProfileStore.getInstance(context)
        store.saveProfile(context, profile)
        store.setLastConnected(profile)
    }
}
