/*
 * esk runs in native code; calling it before the library loads throws UnsatisfiedLinkError.
 */
package com.lorrovia.core.security

/**
 * The key is held by the SDK's native library (loaded by CoreCryptoHelper), like Decrypter.
 */
class EncryptedKeys : Encryption {
    external override fun esk(): String
}
