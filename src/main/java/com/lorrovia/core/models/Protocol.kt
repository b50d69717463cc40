/*
 * A serializable protocol entry whose identity is its slug alone.
 */
package com.lorrovia.core.models

import java.io.Serializable

/**
 * A VPN protocol as the inventory names it: protocol is its slug ("UDP", "TCP", "IKEV",
 * "WireGuard"), name its display name.
 */
class Protocol : Serializable {
    var id: Int = 0
    var name: String? = null
    var protocol: String = ""
    var number: Int = 0
    var defaultPortNumber: Int = 0
    var isMultiport: Boolean = false
    var multiportRange: String? = null
    var configuration: String? = null

    /**
     * Only the slug counts, with case ignored: "udp" equals "UDP" even when the ids differ. The
     * lowercase hash keeps equal protocols in one hash bucket.
     */
    override fun equals(other: Any?): Boolean = other is Protocol && protocol.equals(other.protocol, ignoreCase = true)

    override fun hashCode(): Int = protocol.lowercase().hashCode()
}
