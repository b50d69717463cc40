/*
 * Base64 encoding and decoding without line breaks, falling back to `java.util.Base64` whenever
 * the Android call throws.
 */
package com.lorrovia.sdk.android.security

object Base64Wrapper {
	fun decode(input: String): ByteArray {
		return try {
			android.util.Base64.decode(input, android.util.Base64.NO_WRAP)
		} catch (e: Exception) {
			// Input the Android decoder rejects is tried again here, so malformed text usually
			// still throws.
			java.util.Base64.getDecoder().decode(input)
		}
	}

	fun encodeToString(input: ByteArray): String {
		return try {
			android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP)
		} catch (e: Exception) {
			java.util.Base64.getEncoder().encodeToString(input)
		}
	}
}
