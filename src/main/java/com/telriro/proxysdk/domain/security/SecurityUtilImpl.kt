/*
 * Encrypts and decrypts strings with AES-GCM keys held in the Android Keystore under an alias.
 * Encryption creates the key if it is absent, while decryption only looks it up. IV and ciphertext
 * travel as unwrapped Base64, exactly as encryptData returns them.
 */
package com.telriro.proxysdk.domain.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

internal class SecurityUtilImpl : SecurityUtil {

    private val keyStoreProvider = "AndroidKeyStore"
    private val charset: Charset = Charset.forName("UTF-8")
    /**
     * Loaded on first access only, so constructing the class does no Keystore work.
     */
    private val keyStore = lazy { loadKeyStore() }

    private fun encodeBase64(data: ByteArray): String =
        Base64.encodeToString(data, Base64.NO_WRAP)

    private fun decodeBase64(data: String): ByteArray =
        Base64.decode(data, Base64.NO_WRAP)

    private fun getKeyStore(): KeyStore = keyStore.value
    private fun loadKeyStore(): KeyStore = KeyStore.getInstance(keyStoreProvider).apply {
        load(null)
    }

    /**
     * Looks up first so that earlier ciphertext under this alias stays decryptable.
     */
    private fun getOrCreateKey(keyAlias: String): SecretKey {
        return getSecretKey(keyAlias) ?: generateKey(keyAlias)
    }

    private fun generateKey(keyAlias: String): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStoreProvider)
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return keyGenerator.generateKey()
    }

    private fun getSecretKey(keyAlias: String): SecretKey? {
        val keyStore = getKeyStore()
        // Returns null when the alias is absent, and the as? cast also yields null for an entry
        // that is not a secret key.
        val entry = keyStore.getEntry(keyAlias, null)
        val keyEntry = entry as? KeyStore.SecretKeyEntry
        return keyEntry?.secretKey
    }

    override fun encryptData(keyAlias: String, text: String): Pair<String, String> {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val key = getOrCreateKey(keyAlias)
        // No IV is passed, so the cipher picks a fresh one, which is read back from cipher.iv
        // below.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encryptedData = cipher.doFinal(text.toByteArray(charset))
        val iv = encodeBase64(cipher.iv)
        // The first element is the IV and the second is the ciphertext with the GCM tag appended.
        return iv to encodeBase64(encryptedData)
    }

    override fun decryptData(
        keyAlias: String,
        iv: String,
        encryptedData: String
    ): String? {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")

        // A missing key is the only failure returned as null; a wrong IV or altered ciphertext
        // makes doFinal throw instead.
        val key = getSecretKey(keyAlias) ?: run {
            Log.e("SecurityUtil", "Key not found: $keyAlias")
            return null
        }

        cipher.init(
            Cipher.DECRYPT_MODE,
            key,
            GCMParameterSpec(128, decodeBase64(iv))
        )
        val decryptedBytes = cipher.doFinal(decodeBase64(encryptedData))
        return String(decryptedBytes, charset)
    }
}
