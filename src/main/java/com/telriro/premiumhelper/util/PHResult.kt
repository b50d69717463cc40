/*
 * A two-case result type with extension helpers: onSuccess and onFailure run their action only for
 * the matching case and return the same result, so calls can be chained. Failure extends
 * PHResult<Nothing>, which makes it usable wherever any PHResult<T> is expected.
 */
package com.telriro.premiumhelper.util

/**
 * Outcome of a helper operation: a value, or the error that stopped it.
 */
sealed class PHResult<out T> {
    data class Success<out T>(val value: T) : PHResult<T>()
    data class Failure(val error: Throwable) : PHResult<Nothing>()
}

fun <T> PHResult<T>.isSuccess(): Boolean = this is PHResult.Success

fun <T> PHResult<T>.getOrNull(): T? = (this as? PHResult.Success)?.value

inline fun <T> PHResult<T>.onSuccess(action: (T) -> Unit): PHResult<T> {
    if (this is PHResult.Success) action(value)
    return this
}

inline fun <T> PHResult<T>.onFailure(action: (PHResult.Failure) -> Unit): PHResult<T> {
    if (this is PHResult.Failure) action(this)
    return this
}

fun handleException(e: Exception) {
    timber.log.Timber.tag("PremiumHelper").e(e)
}
