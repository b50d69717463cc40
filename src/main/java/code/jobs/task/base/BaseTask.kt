package code.jobs.task.base

import code.network.api.ClientException
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.dropbox.core.DbxException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.Executor

/**
 * Base task that runs its work through an RX Observable.
 * Errors are logged and delivered to the subscriber as ClientException.
 */
abstract class BaseTask<Params, Result>(
        mainThread: MainThread,
        executor: Executor
) : ObservableTask<Params, Result>(mainThread, executor), ITagImpl {

    /**
     * Emits exactly one onNext followed by onComplete, or a single onError.
     */
    private fun runTask(params: Params, emitter: ObservableEmitter<Result>) {
        try {
            val result = process(params)
            emitter.onNext(result!!)
            emitter.onComplete()
        } catch (t: Exception) {
            Tools.Static.logE("BaseTask", "!!ERROR BaseTask($params)", t)
            // Subclass cleanup runs before the subscriber receives the error.
            handleError(t)
            // A ClientException is passed on unchanged, and anything else is wrapped, so
            // subscribers only ever see ClientException.
            if (t is ClientException) {
                emitter.onError(t)
            } else {
                emitter.onError(ClientException(t))
            }
        }
    }

    @Throws(DbxException::class)
    abstract fun process(params: Params): Result

    open fun handleError(e: Exception) {}

    override fun createObservable(params: Params): Observable<Result> {
        // Nothing runs until subscription, and each subscription runs process again.
        return Observable.create { emitter -> runTask(params, emitter) }
    }
}
