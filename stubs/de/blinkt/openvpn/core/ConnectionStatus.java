// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// levels the engine reports its state at.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT,
    UNKNOWN_LEVEL
}
