// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): a new Curve25519 key
// pair, made with the JDK's X25519 generator.
package com.wireguard.crypto

import java.security.KeyPairGenerator

class KeyPair {
    private val privateKey: Key
    private val publicKey: Key

    init {
        val pair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        // The JDK encodes X25519 keys as PKCS#8 / X.509; the raw key is the last 32 bytes of each.
        privateKey = Key(pair.private.encoded.takeLast(32).toByteArray())
        publicKey = Key(pair.public.encoded.takeLast(32).toByteArray())
    }

    fun getPrivateKey(): Key = privateKey

    fun getPublicKey(): Key = publicKey
}
