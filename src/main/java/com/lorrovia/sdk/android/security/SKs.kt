/*
 * Turns the key provider's lazily loaded encoded strings into usable text through `Dr`.
 */
package com.lorrovia.sdk.android.security

object SKs {
	private var keyProvider: En = EKs()

	private fun convertToIntArray(str: List<String>): IntArray {
		val intArray = IntArray(str.size)
		for (i in str.indices) {
			intArray[i] = str[i].toInt()
		}
		return intArray
	}


	val esk: String by lazy { keyProvider.esk() }

	val stagingMP: String by lazy { keyProvider.mp() }

	fun decrypt(encrypted: String): String {
		if (keyProvider is EKs){
			// Input "1 2==|==3 4" gives [1, 2] and [3, 4], passing size 2; a missing delimiter or
			// a non-numeric token throws.
			val encKeyDiff = convertToIntArray(encrypted.split("==|==")[0].split(" "))
			val encKeyDiffMultiplier = convertToIntArray(encrypted.split("==|==")[1].split(" "))
			return Dr.decrypt(encKeyDiff, encKeyDiffMultiplier, encKeyDiffMultiplier.size)
		}else{
			// Any provider other than `EKs` gets this fixed text.
			return "test decryption"
		}
	}
}
