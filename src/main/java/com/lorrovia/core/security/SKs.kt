/*
 * Supplies the text used as the AES key. key is fetched once, lazily, from an EncryptedKeys
 * instance, and decryptSecret turns such text into the secret through the native decrypter.
 */
package com.lorrovia.core.security

object SKs {

    private var encryption: Encryption = EncryptedKeys()

    private fun parseIntArray(data: List<String>): IntArray {
        val result = IntArray(data.size)
        for (i in data.indices) {
            // toInt throws NumberFormatException for any non-numeric token, including the empty
            // token that two adjacent spaces produce.
            result[i] = data[i].toInt()
        }
        return result
    }

    val key: String by lazy { fetchKey() }

    private fun fetchKey(): String {
        return encryption.esk()
    }

    fun decryptSecret(encryptedSecret: String): String {

        // The part before "==|==" becomes the first array, and the part after it supplies both the
        // second array and its length.
        return if (encryption is EncryptedKeys) {
            // Decrypt using EncryptedKeys
            Decrypter.decrypt(parseIntArray(encryptedSecret.split("==|==")[0].split(" ")), parseIntArray(encryptedSecret.split("==|==")[1].split(" ")), parseIntArray(encryptedSecret.split("==|==")[1].split(" ")).size)
        } else {
            // Other key sources get a fixed placeholder
            "test decryption"
        }

    }


}
