/*
 * Caches API-level checks as boolean flags computed once, when the object is first used, by
 * comparing Build.VERSION.SDK_INT with each threshold. Only four flags are exposed through
 * functions.
 */
package com.vellenor.secretvpn.billing

import android.os.Build

object SdkLevel {
    fun isLollipop(): Boolean {
        return lollipop
    }

    fun isMarshmallow(): Boolean {
        return marshmallow
    }

    fun isOreo(): Boolean {
        return oreo
    }

    fun isPie(): Boolean {
        return pie
    }

    private val jellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
    private val jellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    private val jellyBeanMr2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
    private val kitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    private val kitKatWatch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
    private val lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    private val marshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    private val nougat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    private val oreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    /**
     * Levels 27 and 28 are raw numbers; isPie gates the API 28 signing-certificate lookup in
     * AesEncryptor.
     */
    private val oreoMr1 = Build.VERSION.SDK_INT >= 27
    private val pie = Build.VERSION.SDK_INT >= 28
}
