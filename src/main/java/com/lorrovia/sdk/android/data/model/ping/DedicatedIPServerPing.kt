/*
 * Pairs a server address with a latency that starts at 0 and is left out of equals and hashCode.
 */
package com.lorrovia.sdk.android.data.model.ping

data class DedicatedIPServerPing(val serverAddress: String) {
    var latency: Int = 0
}
