/*
 * Converts bytes to and from Base64 text with no line breaks, trying android.util.Base64 first and
 * using java.util.Base64 whenever the Android call throws.
 */
package com.lorrovia.core.security

import android.util.Base64

object Base64Wrapper {
    fun decode2(input: String): ByteArray {
        return try {
            Base64.decode(input, Base64.NO_WRAP)
        } catch (e: Exception) {
            java.util.Base64.getDecoder().decode(input)
        }
    }

    fun encode(input: ByteArray): String {
        return try {
            Base64.encodeToString(input, Base64.NO_WRAP)
        } catch (e: Exception) {
            java.util.Base64.getEncoder().encodeToString(input)
        }
    }
}
