// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): transfer counters of a
// tunnel, per peer public key.
package com.wireguard.android.backend

class Statistics {
    private val rx = LinkedHashMap<String, Long>()
    private val tx = LinkedHashMap<String, Long>()

    fun add(peer: String, rxBytes: Long, txBytes: Long) {
        rx[peer] = rxBytes
        tx[peer] = txBytes
    }

    fun peers(): Array<String> = rx.keys.toTypedArray()

    fun totalRx(): Long = rx.values.sum()

    fun totalTx(): Long = tx.values.sum()
}
