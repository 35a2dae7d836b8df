package com.vellenor.secretvpn.core

import java.util.Collections

/**
 * The last state of the VPN and the log of its errors (string resource ids).
 */
object VpnStatus {
    @Volatile
    var lastState: String = "NOPROCESS"
        private set
    @Volatile
    var lastLevel: ConnectionStatus = ConnectionStatus.LEVEL_NOTCONNECTED
        private set
    val errorLog: MutableList<Int> = Collections.synchronizedList(ArrayList())

    fun updateState(state: String, message: String, resId: Int, level: ConnectionStatus) {
        lastState = state
        lastLevel = level
    }

    fun logError(resId: Int) {
        errorLog.add(resId)
    }
}
