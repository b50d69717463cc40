/*
 * Closed set of SDK failure kinds, each building a cause string in its constructor that toString
 * renders. Numeric codes become their decimal text, so AuthError(401) prints "Auth error with code
 * 401", and null messages fall back to fixed defaults.
 */
package com.telriro.proxysdk.domain.datamodel

sealed class SdkError private constructor(val cause: String) {

    data class AuthError(val code: Int) : SdkError(code.toString()) {
        override fun toString(): String {
            return "Auth error with code $cause"
        }
    }

    data class ProxyError(val code: Int) : SdkError(code.toString()) {
        override fun toString(): String {
            return "Proxy error with code $cause"
        }
    }

    data class IntegrityError(val errorMessage: String?) :
        SdkError(errorMessage ?: "Failed to request integrity token") {
        override fun toString(): String {
            return "Integrity token creation error. $cause"
        }
    }

    data class DataStoreError(val errorMessage: String?) :
        SdkError(errorMessage ?: "Failed to provide data store") {
        override fun toString(): String {
            return "Data store error. $cause"
        }
    }

    /**
     * There is no toString override here, so the data class default form is printed, such as
     * ParsingError(errorMessage=...).
     */
    data class ParsingError(val errorMessage: String) :
        SdkError(errorMessage)
}
