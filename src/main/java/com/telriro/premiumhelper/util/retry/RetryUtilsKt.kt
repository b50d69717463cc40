package com.telriro.premiumhelper.util.retry

import com.telriro.premiumhelper.util.PHResult
import com.telriro.premiumhelper.util.handleException
import com.telriro.premiumhelper.util.isSuccess
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Runs block up to retryCount times in total, counting the first call. The final attempt's result
 * is returned, or its exception rethrown, without another check or delay.
 */
suspend fun <T> performWithRetry(
    retryCount: Int,
    backoffPolicy: BackoffPolicy,
    retryOnError: (Throwable) -> Boolean,
    retryOnResult: ((T) -> Boolean)?,
    block: suspend () -> T
): T {
    var lastError: Throwable? = null
    // With retryCount zero or negative, block never runs and control falls through to the final
    // throw.
    repeat(retryCount) { index ->
        try {
            val result = block()
            // The index check returns the last attempt's result even when retryOnResult still asks
            // for a retry.
            if (retryOnResult != null && retryOnResult(result) && index != retryCount - 1) {
                // Policies receive the 1-based attempt just finished. With retryCount = 3, the
                // waits are getDelay(1) and getDelay(2), and none follows the third attempt.
                delay(backoffPolicy.getDelay(index + 1))
            } else {
                return result
            }
        } catch (e: Throwable) {
            lastError = e
            // A non-retryable error, or any error on the last attempt, is rethrown at once without
            // waiting.
            if (!retryOnError(e) || index == retryCount - 1) {
                throw e
            } else {
                delay(backoffPolicy.getDelay(index + 1))
            }
        }
    }
    // Reached only when repeat ran zero times, because the last iteration always returns or
    // throws.
    throw lastError ?: IllegalStateException("performWithRetry failed")
}

/**
 * Performs an action with retries, waiting between attempts according to a linear backoff.
 * @param retryCount Maximum number of attempts before the last exception is thrown
 * @param delayFactor Linear delay factor in milliseconds
 * @param onException A "handler" called with every throwable before it is retried
 */
suspend inline fun <T> performWithRetry(
    value: T,
    retryCount: Int = 5,
    delayFactor: Long = 100,
    noinline onException: ((Exception) -> Unit)? = ::handleException,
    crossinline action: (T) -> Unit
) = performWithRetry(
    retryCount = retryCount,
    backoffPolicy = LinearBackoff(delayFactor, 1.0),
    retryOnError = { error ->
        onException?.invoke(error as Exception)
        true
    },
    retryOnResult = null,
    block = { action(value) }
)

/**
 * This function executes an action with automatic retries when necessary. If the action is not successful (e.g. a network issue),
 * the function will retry the action after an increasing amount of time, according to the provided factor, initial delay, and
 * maximum delay. It will do so for a maximum of `times` attempts.
 *
 * @param[times] The maximum number of times the action should be retried. By default, this is set to the maximum integer value,
 *               which is effectively unlimited.
 * @param[initialDelay] The initial time to wait before the first retry, in milliseconds. By default, this is 100 milliseconds.
 *                      This delay will increase with each retry, as determined by the factor.
 * @param[maxDelay] The maximum time to wait between retries, in milliseconds. This delay will not increase beyond this
 *                  value, regardless of the factor. By default, this is 1000 milliseconds.
 * @param[factor] The factor by which to increase the delay between retries. For example, if this is 2.0, the delay between
 *                retries will double with each retry. By default, this is 2.0.
 * @param[block] A suspendable function that performs an action. This should return a [PHResult] object that indicates
 *               whether the action was successful. If this is not the case, the whole process will be retried.
 *
 * @return Returns the successful result of the action, or the last result after the maximum number of retries has been
 * exhausted.
 *
 */
suspend fun <T> withRetry(
    times: Int = Int.MAX_VALUE,
    initialDelay: Long = 100,
    maxDelay: Long = 1000,
    factor: Double = 2.0,
    block: suspend () -> PHResult<T>
) = performWithRetry(
    retryCount = times,
    backoffPolicy = ExponentialBackoff(initialDelay, factor, maxDelay),
    retryOnError = {
        Timber.e(it)
        true
    },
    retryOnResult = { !it.isSuccess() },
    block = block
)
