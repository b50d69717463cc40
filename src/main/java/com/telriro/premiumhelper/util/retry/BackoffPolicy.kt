/*
 * Two ways to compute a retry delay in milliseconds from a 1-based attempt number. LinearBackoff
 * grows in equal steps, while ExponentialBackoff multiplies by factor on each attempt and caps at
 * maxDelay: with 100, 2.0 and 1000, attempts 1 to 5 give 100, 200, 400, 800 and 1000.
 */
package com.telriro.premiumhelper.util.retry

import kotlin.math.pow

/** How long to wait before retry number [attempt] (1 for the first retry). */
interface BackoffPolicy {
    fun getDelay(attempt: Int): Long
}

/** attempt * delayFactor * multiplier ms: 100, 200, 300... */
class LinearBackoff(private val delayFactor: Long, private val multiplier: Double) : BackoffPolicy {
    override fun getDelay(attempt: Int): Long = (attempt * delayFactor * multiplier).toLong()
}

/** initialDelay * factor^(attempt-1) ms, at most maxDelay: 100, 200, 400... */
class ExponentialBackoff(private val initialDelay: Long, private val factor: Double, private val maxDelay: Long) : BackoffPolicy {
    override fun getDelay(attempt: Int): Long =
        (initialDelay * factor.pow(attempt - 1)).toLong().coerceAtMost(maxDelay)
}
