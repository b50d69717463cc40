/*
 * Both fields are nullable, so a reply missing either key leaves it null.
 */
package com.lorrovia.sdk.android.shield.model

/** The AtomShield server's answer to an enable request; status "success" when it took effect. */
class AtomShieldActivationResponse {
    var status: String? = null
    var message: String? = null
}
