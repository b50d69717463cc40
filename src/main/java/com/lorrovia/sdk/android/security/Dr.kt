/*
 * Kotlin binding for one native function; JNI supplies its body at runtime.
 */
package com.lorrovia.sdk.android.security

object Dr {
    external fun decrypt(enc: IntArray?, temp: IntArray?, length: Int): String
}
