// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): a result that
// the stand-in services complete; listeners run on the main thread, at once if it is already complete.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/**
 * Unlike Play services' Task, this one has no isCanceled, no continuations such as continueWith,
 * and no listener overloads taking an Executor or Activity.
 */
abstract class Task<T> {
    abstract val isComplete: Boolean
    abstract val isSuccessful: Boolean
    abstract val result: T
    abstract val exception: Exception?
    abstract fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T>
    abstract fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T>
    abstract fun addOnFailureListener(listener: OnFailureListener): Task<T>
}

object Tasks {
    @JvmStatic fun <T> forResult(result: T): Task<T> = CompletedTask(result, null)
    @JvmStatic fun <T> forException(e: Exception): Task<T> = CompletedTask(null, e)
}

private class CompletedTask<T>(private val value: T?, override val exception: Exception?) : Task<T>() {
    private val main = Handler(Looper.getMainLooper())
    override val isComplete = true
    override val isSuccessful get() = exception == null

    @Suppress("UNCHECKED_CAST")
    override val result: T
        get() = if (exception == null) value as T else throw RuntimeExecutionException(exception)

    override fun addOnCompleteListener(listener: OnCompleteListener<T>) = apply { main.post { listener.onComplete(this) } }

    override fun addOnSuccessListener(listener: OnSuccessListener<T>) = apply {
        if (exception == null) main.post { listener.onSuccess(result) }
    }

    override fun addOnFailureListener(listener: OnFailureListener) = apply {
        exception?.let { e -> main.post { listener.onFailure(e) } }
    }
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
