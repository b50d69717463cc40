/*
 * Replaces encrypt and decrypt of CoreCryptoHelper and ACH with the identity, so anything stored
 * through them reads back exactly as written; Robolectric applies them only to tests that list
 * them in their shadows.
 */
package com.lorrovia.sdk.android

import com.lorrovia.core.security.CoreCryptoHelper
import com.lorrovia.sdk.android.security.ACH
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/*
 * The SDK encrypts its secret key and tokens at rest with keys held by its native libraries
 * (ACSK, ED, dr, ek), which are not part of the sources. With these shadows the values pass
 * through unchanged in tests; loading the libraries is a no-op in Robolectric's instrumented
 * packages (see the test's @Config).
 */

@Implements(CoreCryptoHelper::class)
class ShadowCoreCryptoHelper {
    /**
     * A stored value therefore equals its plain text, and decrypt(encrypt(s)) is s for every s.
     */
    @Implementation
    fun encrypt(plainText: String): String = plainText

    @Implementation
    fun decrypt(cipherText: String): String = cipherText
}

@Implements(ACH::class)
class ShadowACH {
    @Implementation
    fun encrypt(plainText: String): String = plainText

    @Implementation
    fun decrypt(cipherText: String): String = cipherText
}
