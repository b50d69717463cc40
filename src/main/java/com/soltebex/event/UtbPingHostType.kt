/*
 * The SDK's PingHostType mirrors these three constants one to one.
 */
package com.soltebex.event

/** Which host a UTB ping targets: the public internet (LOCAL side), the VPN server, or neither. */
enum class UtbPingHostType {
    LOCAL,
    SERVER,
    NONE
}
