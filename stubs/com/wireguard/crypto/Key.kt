// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): a 32-byte Curve25519
// key.
package com.wireguard.crypto

import java.util.Base64

/**
 * No length check here, unlike the real library, whose keys must be 32 bytes.
 */
class Key(private val bytes: ByteArray) {
    fun toBase64(): String = Base64.getEncoder().encodeToString(bytes)
}
