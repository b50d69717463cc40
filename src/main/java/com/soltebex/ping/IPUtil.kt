/*
 * A stateless object, so its checks can be called from any thread.
 */
package com.soltebex.ping

import java.net.Inet6Address
import java.net.InetAddress

/** Address checks for the ping target. */
object IPUtil {
    /** True for an IPv6 literal ("2001:db8::1"); host names are not looked up. */
    fun isIPv6Address(host: String): Boolean {
        if (!host.contains(':')) return false
        return try {
            // Anything that fails to parse returns false instead of throwing.
            InetAddress.getByName(host) is Inet6Address
        } catch (e: Exception) {
            false
        }
    }
}
