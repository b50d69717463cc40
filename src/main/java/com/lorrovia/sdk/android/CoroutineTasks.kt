/*
 * One-shot delayed and repeating coroutine helpers, both bound to the given scope.
 */
package com.lorrovia.sdk.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Runs task once, delayMs from now, in scope; cancelling the job drops it. */
fun scheduleTaskWithDelay(scope: CoroutineScope, delayMs: Long, task: suspend CoroutineScope.() -> Unit): Job =
    scope.launch {
        // delay is cancellable, so cancelling the job before the delay ends means task never runs.
        delay(delayMs)
        task()
    }

/** Runs action now and then every repeatMillis until the returned job is cancelled. */
fun CoroutineScope.launchPeriodicAsync(repeatMillis: Long, action: suspend CoroutineScope.() -> Unit): Deferred<Unit> =
    async {
        // Cancellation ends the loop at the next delay or isActive check. An exception thrown by
        // action fails the Deferred.
        while (isActive) {
            action()
            delay(repeatMillis)
        }
    }
