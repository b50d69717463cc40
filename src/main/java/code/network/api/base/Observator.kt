/*
 * Adds RxJava helpers for network calls: async() moves work onto a private eight-thread pool and
 * delivers results on the Android main thread. request() subscribes with plain callbacks for both
 * Observable and Single.
 */
package code.network.api.base

import code.network.api.ApiException
import code.utils.Res
import code.utils.tools.Tools

import com.belreren.R

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executor
import java.util.concurrent.Executors

fun <T> Observable<T>.async(): Observable<T> {
	return this
		.subscribeOn(Schedulers.from(threadPoolExecutor))
		.materialize()
		.observeOn(AndroidSchedulers.mainThread())
		.dematerialize()
}
    
fun <T> Observable<T>.request(
	result: (T) -> Unit, error: (Throwable) -> Unit
): Disposable {
	return this
		.subscribe(Consumer { result(it) }, Consumer {
			try {
				Tools.logE(
					TAG,
					"ERROR!! request($result, $error",
					it
				)

				// The caller never receives the original throwable, which is only logged; it
				// receives a generic ApiException with code 0.
				error(ApiException(Res.getString(R.string.default_connection_error), 0))
			} catch (e: Throwable) {
				Tools.logE(
					TAG,
					"ERROR!! request($result, $error",
					e
				)
			}
		})
}

fun <T> Single<T>.request(
	result: (T) -> Unit, error: (Throwable) -> Unit
): Disposable {
	return this
		.subscribe(Consumer { result(it) }, Consumer {
			try {
				Tools.logE(
					TAG,
					"ERROR!! request($result, $error",
					it
				)

				error(ApiException(Res.getString(R.string.default_connection_error), 0))
			} catch (e: Throwable) {
				Tools.logE(
					TAG,
					"ERROR!! request($result, $error",
					e
				)
			}
		})
}
    
private const val TAG = "Observator"

private val threadPoolExecutor: Executor = Executors.newFixedThreadPool(8)
