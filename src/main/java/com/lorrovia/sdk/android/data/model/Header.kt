/*
 * A mutable reply header whose defaults stand when a field is absent, so a header without a code
 * never reads as success.
 */
package com.lorrovia.sdk.android.data.model

/** The header of every Atom API reply: code 1 is success, anything else an error code. */
class Header {
    var code: Int = 0
    var message: String = ""
    var response_code: Int = 0
}
