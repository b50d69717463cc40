/*
 * Success carries non-null data and Error carries an AtomException. Error extends
 * AtomNetworkResult<Nothing>, so covariance lets it stand in for any T.
 */
package com.lorrovia.sdk.android.data

import com.lorrovia.core.exceptions.AtomException

sealed class AtomNetworkResult<out T> {

    data class Success<out T : Any>(val data: T): AtomNetworkResult<T>()

    data class Error(val exception: AtomException): AtomNetworkResult<Nothing>()

    val isSuccess get() = this is Success

    val isFailure get() = this is Error
}
