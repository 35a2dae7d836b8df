/*
 * Generic single-method callback that hands one result of type T to its receiver.
 */
package com.vellenor.secretvpn.billing

interface ResultCallback<T> {
    fun onResult(result: T)
}
