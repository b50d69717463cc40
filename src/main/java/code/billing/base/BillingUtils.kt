/*
 * Checks purchase signatures and names the error codes the billing flow reports. verifyPurchase
 * builds an RSA public key from the base64 text, then verifies the signature over the data's
 * bytes, and any failure along the way comes back as false.
 */
package code.billing.base

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object BillingUtils {

    /**
     * Error events sent to the billing view model as (code, payload).
     */
    enum class ErrorType(val code: Int) {
        USER_CANCEL(1),
        UPDATE_PURCHASES_ERROR(2),
        PROCESS_PURCHASE_ERROR(3),
        ACKNOWLEDGE_NON_CONSUMABLE_PURCHASES(4),
        CHECK_PURCHASE_ERROR(5),
    }

    /**
     * Checks the purchase data against its signature with the app's base64 RSA public key (as Play
     * signs it: SHA1withRSA). Any key, data or signature that can't be read fails the check.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // An empty key, data or signature returns false before any key is built.
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(publicKey)
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            // Bad base64, a malformed key or a failed verify all throw and land here as false.
            false
        }
    }
}
