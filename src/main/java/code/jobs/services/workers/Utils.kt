/*
 * Launches coroutines on one app-wide scope whose SupervisorJob keeps one failing child from
 * cancelling the others. Exceptions from the block go to a handler, which logs them by default,
 * while cancellation is rethrown.
 */
package code.jobs.services.workers

import code.utils.tools.Tools
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The default context Dispatchers.IO replaces this Main dispatcher.
 */
private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

fun launchSafely(
    context: CoroutineContext = Dispatchers.IO,
    onError: (Throwable) -> Unit = { t -> logError(t) },
    block: suspend CoroutineScope.() -> Unit
): Job = scope.launch(context) {
    try { block() }
    catch (e: CancellationException) { throw e }
    catch (e: Exception) {
        // Only Exception subclasses reach onError; other Throwables propagate.
        onError(e)
    }
}

private fun logError(t: Throwable) {
    Tools.Static.logE("Coroutine", "Error", t)
}

fun runSafely(
    actionOnError: (Throwable) -> Unit = { t -> logError(t) },
    block: suspend CoroutineScope.() -> Unit
): Job = launchSafely(onError = actionOnError, block = block)
