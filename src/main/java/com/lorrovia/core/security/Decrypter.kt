/*
 * Exposes a natively implemented decrypt that takes two integer arrays and a length.
 */
package com.lorrovia.core.security

object Decrypter {
    external fun decrypt(enc: IntArray?, temp: IntArray?, length: Int): String
}
