/*
 * Registers a JCA provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator services
 * share one in-memory map from alias to key. Generating an AES key with a spec that names a
 * keystore alias stores the key in that map, and KeyStore.getKey on the same alias then returns
 * it. install has to run before the provider is first looked up. Nothing in this object clears the
 * map, so keys outlive a single test in the same JVM.
 */
package com.lorrovia.sdk.android

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric has no AndroidKeyStore, which androidx.security-crypto (the SDK's encrypted token
 * store) needs: this registers a JCA provider under that name that keeps keys in memory.
 */
object FakeAndroidKeyStore {
    val keys = HashMap<String, Key>()

    class Spi : KeyStoreSpi() {
        // The password is ignored, and an alias with no entry gives null.
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        // Always the current time, not the time the entry was stored.
        override fun engineGetCreationDate(alias: String?): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        // Entries given as raw bytes are dropped, so only Key objects are ever kept.
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) {}
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) {}
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        // Load and store do nothing, which lets the usual KeyStore.load(null) succeed before use;
        // the entries live only in the map.
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGen : KeyGeneratorSpi() {
        private var alias: String? = null
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // The spec must have a public no-argument getKeystoreAlias, or getMethod throws; a
            // null spec leaves the alias null, so the key is not stored.
            alias = params?.javaClass?.getMethod("getKeystoreAlias")?.invoke(params) as String?
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineGenerateKey(): SecretKey {
            // Always a 256-bit key, whatever size init asked for.
            val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
            val key = SecretKeySpec(bytes, "AES")
            // A second key under the same alias replaces the first.
            alias?.let { keys[it] = key }
            return key
        }
    }

    fun install() {
        // A second call, or a call made after another provider took the name, leaves the
        // registration as it is.
        if (Security.getProvider("AndroidKeyStore") != null) return
        val p = object : Provider("AndroidKeyStore", 1.0, "fake") {}
        p["KeyStore.AndroidKeyStore"] = Spi::class.java.name
        p["KeyGenerator.AES"] = AesGen::class.java.name
        // The JCA creates Spi and AesGen by class name through their no-argument constructors. The
        // provider is appended last, so it serves KeyGenerator "AES" only when asked for by
        // provider name; a plain getInstance("AES") finds earlier providers first.
        Security.addProvider(p)
    }
}
