/*
 * A mutable holder whose header code defaults to 0 and whose parts start null until they are
 * filled.
 */
package com.lorrovia.core.models

/**
 * The auth endpoint's reply: a header with code and message, and the token as body.
 */
class ApiEnvelope {
    var header: Header? = null
    var body: AccessToken? = null

    class Header {
        var code: Int = 0
        var message: String? = null
    }
}
