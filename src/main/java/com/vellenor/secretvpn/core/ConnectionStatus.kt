package com.vellenor.secretvpn.core

/**
 * Level of the VPN connection that VpnStatus keeps.
 */
enum class ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT
}
