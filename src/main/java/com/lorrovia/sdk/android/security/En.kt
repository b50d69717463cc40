/*
 * An interface, so the native key source EKs can be swapped out.
 */
package com.lorrovia.sdk.android.security

/** Source of the encrypted keys that SKs decrypts. */
interface En {
    fun esk(): String

    fun mp(): String
}
