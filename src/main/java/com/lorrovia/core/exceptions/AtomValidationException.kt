/*
 * Validation-failure AtomException that always takes an underlying exception argument, which may
 * be null.
 */
package com.lorrovia.core.exceptions

class AtomValidationException(code: Int, errorMessage: String, exception: Exception?) :
    AtomException(code, errorMessage, exception) {

    override val message: String
        get() = errorMessage
}
