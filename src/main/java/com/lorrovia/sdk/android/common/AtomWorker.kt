/*
 * Runs one delayed background task at a time: each call cancels the pending job before launching
 * the next, so only the latest block runs, on Dispatchers.Default.
 */
package com.lorrovia.sdk.android.common

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AtomWorker {

    private var generateUserJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Synchronized so concurrent callers replace generateUserJob one at a time.
     */
    @Synchronized
    fun scheduleGenerateUser(delayMillis: Long, block: suspend () -> Unit) {
        generateUserJob?.cancel()
        generateUserJob = scope.launch {
            try {
                delay(delayMillis)
                block()
            } catch (_: CancellationException) {
            } catch (t: Throwable) {
                // Failures other than cancellation are printed, not rethrown.
                t.printStackTrace()
            }
        }
    }
}
