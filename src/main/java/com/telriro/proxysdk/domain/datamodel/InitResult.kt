/*
 * Models an initialization outcome: still loading, a successful value, or a thrown error.
 */
package com.telriro.proxysdk.domain.datamodel

sealed interface InitResult<out T> {
    class Loading<T> : InitResult<T>


    data class Success<out T>(val value: T) : InitResult<T>

    data class Error<T>(val error: Throwable) : InitResult<T>
}
