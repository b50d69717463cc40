/*
 * API-failure subtype of AtomException; the three-argument form also stores the underlying error
 * in the inherited exception property.
 */
package com.lorrovia.core.exceptions

class AtomAPIException(code: Int, errorMessage: String) : AtomException(code, errorMessage) {

    constructor(code: Int, errorMessage: String, exception: Exception?) : this(
        code,
        errorMessage
    ) {
        this.exception = exception
    }

}
