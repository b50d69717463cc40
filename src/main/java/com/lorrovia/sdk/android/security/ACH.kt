/*
 * Encrypts and decrypts text with AES-GCM, packing a fresh random 12-byte IV in front of the
 * ciphertext and Base64-encoding the result. Both directions derive the key from
 * `SKs.decrypt(SKs.esk)` on each call, so `decrypt` only reverses `encrypt` output made with the
 * same key.
 */
package com.lorrovia.sdk.android.security

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object ACH {

    /**
     * Loading both native libraries when the object is first used makes their code available
     * before `SKs` reaches `Dr`.
     */
    init {
        System.loadLibrary("dr")
        System.loadLibrary("ek")
    }

    private const val PADDING = "AES/GCM/NoPadding"
    private const val ALGO = "AES"
    private const val GCM_TAG_LENGTH = 128 // GCM Tag length in bits
    /**
     * 12 bytes is the IV length `decrypt` strips off the front of the decoded input.
     */
    private const val IV_SIZE = 12

    fun encrypt(
        plainText: String
    ): String {
        val cipher: Cipher = Cipher.getInstance(PADDING)
        // Generate a random IV (Initialization Vector)
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        // Initialize the cipher
        val key = SecretKeySpec(SKs.decrypt(SKs.esk).toByteArray(), ALGO)
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        val cipherBytes = cipher.doFinal(plainText.toByteArray())
        // The layout is IV then ciphertext with its 16-byte tag, so 5 bytes of text give 12+5+16 =
        // 33 bytes before Base64.
        val encData = iv + cipherBytes
        return Base64Wrapper.encodeToString(encData)
    }

    fun decrypt(
        cipherText: String
    ): String {
        val encryptedDataWithIv: ByteArray = Base64Wrapper.decode(cipherText)

        // Split IV and encrypted data
        val iv = encryptedDataWithIv.copyOfRange(0, IV_SIZE)
        // Input that decodes to fewer than 12 bytes makes `copyOfRange` throw.
        val encryptedData = encryptedDataWithIv.copyOfRange(IV_SIZE, encryptedDataWithIv.size)
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
        val key = SecretKeySpec(SKs.decrypt(SKs.esk).toByteArray(), ALGO)

        val cipher = Cipher.getInstance(PADDING)
        cipher.init(Cipher.DECRYPT_MODE, key, spec)

        // A wrong key, altered data or a changed IV fails the GCM tag check and throws here.
        val decryptedData: ByteArray = cipher.doFinal(encryptedData)

        return decryptedData.toString(Charsets.UTF_8)
    }
}
