/*
 * Contract for turning text into a Base64 IV and ciphertext pair, and back.
 */
package com.telriro.proxysdk.domain.security

interface SecurityUtil {
    fun encryptData(keyAlias: String = "proxyKey", text: String): Pair<String, String>
    fun decryptData(keyAlias: String = "proxyKey", iv: String, encryptedData: String): String?
}
