/*
 * Base exception carrying a numeric code. The superclass gets no message, so message returns
 * errorMessage, and isRetryable stays false until set.
 */
package com.lorrovia.core.exceptions

open class AtomException(val code: Int, val errorMessage: String): Exception() {

    var exception: Exception? = null
    var isRetryable: Boolean = false

    constructor(code: Int, errorMessage: String, exception: Exception?) : this(code, errorMessage) {
        this.exception = exception
    }

    override val message: String
        get() = errorMessage
}
