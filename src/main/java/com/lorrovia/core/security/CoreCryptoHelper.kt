/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, placing a random 16-byte
 * IV in front of the ciphertext and Base64-encoding the pair. Both directions build the key from
 * SKs.decryptSecret(SKs.key), so decrypt can read encrypt's output only while that call returns
 * the same bytes.
 */
package com.lorrovia.core.security

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CoreCryptoHelper {

    /**
     * The libraries load on first access to this object, and a missing library makes that first
     * access throw.
     */
    init {
        System.loadLibrary("ACSK")
        System.loadLibrary("ED")
    }

    fun decrypt(cipherText: String): String {
        val combined = Base64Wrapper.decode2(cipherText)
        // The first 16 bytes are the IV that encrypt wrote, and input shorter than 16 bytes makes
        // copyOfRange throw.
        val iv = combined.copyOfRange(0, 16)
        val encryptedData = combined.copyOfRange(16, combined.size)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(SKs.decryptSecret(SKs.key).toByteArray(), "AES"), ivSpec)
        val decryptedBytes = cipher.doFinal(encryptedData)
        return String(decryptedBytes)
    }

    fun encrypt(plainText: String): String {
        val iv = ByteArray(16)
        // A fresh random IV on each call means the same plain text encrypts to different output
        // each time.
        SecureRandom().nextBytes(iv)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(SKs.decryptSecret(SKs.key).toByteArray(), "AES"), ivSpec)
        val encryptedData = cipher.doFinal(plainText.toByteArray())

        val ivAndEncrypted = iv + encryptedData
        return Base64Wrapper.encode(ivAndEncrypted)
    }
}
