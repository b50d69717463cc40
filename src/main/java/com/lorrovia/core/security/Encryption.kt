/*
 * A one-method contract; EncryptedKeys answers it from native code.
 */
package com.lorrovia.core.security

/** Source of the encrypted secret key that SKs decrypts. */
interface Encryption {
    fun esk(): String
}
