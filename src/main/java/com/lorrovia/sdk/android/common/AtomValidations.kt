/*
 * Protocol checks and the stored last successfully dialed protocol, whose slug is kept through
 * Common and whose timestamp lives in AtomPreferences.
 */
package com.lorrovia.sdk.android.common

import android.content.Context

import br.com.galdevia.androidlinq.Linq

import com.lorrovia.core.models.Protocol

object AtomValidations {

    fun isMultiDedicatedDNSSupportsProtocol(protocol: Protocol?): Boolean {
        if (protocol == null) return false
        return isMultiDedicatedDNSSupportsProtocol(protocol.protocol)
    }

    /**
     * Only TCP, UDP, IKEV and WireGuard slugs qualify, compared with equalIgnoreCase; the Protocol
     * overload returns false for null.
     */
    fun isMultiDedicatedDNSSupportsProtocol(protocolSlug: String): Boolean {
        return ("TCP".equalIgnoreCase(protocolSlug) ||
                "UDP".equalIgnoreCase(protocolSlug) ||
                "IKEV".equalIgnoreCase(protocolSlug) ||
                "WireGuard".equalIgnoreCase(protocolSlug))
    }

    fun clearUseLastSuccessfulDialedProtocol(context: Context) {
        Common.saveData(context, "LastSuccessfulDialedProtocol", null)
        AtomPreferences.updateLastSuccessfulDialedProtocolTimestamp(0)
    }

    fun getLastSuccessfulDialedProtocol(
        context: Context,
        protocolList: List<Protocol>?
    ): Protocol? {
        var protocol: Protocol? = null
        val protocolSlug =
            Common.getSaveData(context, "LastSuccessfulDialedProtocol")
        // Returns null when no slug is saved, the list is null or empty, or no protocol matches;
        // the first match wins, and the result is logged either way.
        if (protocolSlug != null && protocolSlug.length != 0 && protocolList != null && !protocolList.isEmpty()
        ) {
            protocol = Linq.from(protocolList).where { it.protocol.equalIgnoreCase(protocolSlug) }.firstOrNull() as Protocol?
        }
        AutomationLogs.printLastDialedProtocolName(protocol)
        return protocol
    }
}
