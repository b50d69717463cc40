/*
 * Dagger subcomponent whose builder must receive WorkerParameters before build(). It then exposes
 * a map from each worker class to a Provider for that worker.
 */
package code.di

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.BindsInstance
import dagger.Subcomponent
import javax.inject.Provider

@Subcomponent
interface WorkerSubcomponent {

    @Subcomponent.Builder
    interface Builder {

        fun build(): WorkerSubcomponent

        @BindsInstance
        fun setWorkerParameters(workerParameters: WorkerParameters): Builder

    }

    fun workerProviders(): Map<Class<out ListenableWorker>,
                @JvmSuppressWildcards Provider<ListenableWorker>>

}
