/*
 * Builds WorkManager workers through Dagger. Each createWorker call builds a fresh
 * WorkerSubcomponent carrying that call's WorkerParameters, takes its class-to-provider map and
 * asks createWorker2 for an instance. createWorker2 returns null instead of throwing on any
 * failure.
 */
package code.di

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import code.utils.tools.Tools

import javax.inject.Provider

class AppWorkerFactory(
    private val workerSubcomponentBuilder: WorkerSubcomponent.Builder
) : WorkerFactory() {

    private val tag: String = AppWorkerFactory::class.java.simpleName

    @Suppress("SameParameterValue")
    private fun createWorker2(
        workerClassName: String,
        workerProviders: Map<Class<out ListenableWorker>, @JvmSuppressWildcards Provider<ListenableWorker>>
    ): ListenableWorker? {
        return try {
            val workerClass =
                Class.forName(workerClassName).asSubclass(ListenableWorker::class.java)

            var provider: Provider<ListenableWorker>? = workerProviders[workerClass]

            // Falls back to the first key that is a subclass of the requested class. For example,
            // a request for NotificationWorker with no exact key picks a subclass provider, in map
            // iteration order if several match.
            if (provider == null) {
                for ((key, value) in workerProviders) {
                    if (workerClass.isAssignableFrom(key)) {
                        provider = value
                        break
                    }
                }
            }
            if (provider == null) throw IllegalArgumentException("Missing binding for $workerClassName")

            provider.get()

        } catch (ex: Throwable) {
            Tools.Static.logCrash(
                tag,
                "ERROR!!! createWorker($workerClassName)",
                ex
            )
            // Returning null after logging lets WorkManager try its default construction.
            null
        }
    }

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val workerSubcomponent =
            workerSubcomponentBuilder.setWorkerParameters(workerParameters).build()

        return createWorker2(workerClassName, workerSubcomponent.workerProviders())
    }

}
