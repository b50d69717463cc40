/*
 * Root Dagger graph scoped to @AppScope and built from AppModule. It exposes the worker factory
 * and injects members into four worker classes. Each createPresenterComponent call returns a new
 * PresenterComponent subcomponent for the PresenterModule passed in.
 */
package code.di

import code.jobs.services.workers.NotificationWorker
import code.jobs.services.workers.OnUninstallAppNotificationWorker
import code.jobs.services.workers.ScannerAllAppsWorker
import code.jobs.services.workers.ScannerHierarchyFilesWorker
import dagger.Component

@AppScope
@Component(
    modules = [
        AppModule::class
    ]
)
interface AppComponent {

    val appWorkerFactory: AppWorkerFactory

    fun injectNotificationWorker(worker: NotificationWorker)
    fun injectScannerHierarchyFilesWorker(worker: ScannerHierarchyFilesWorker)
    fun injectScannerAllAppsWorker(worker: ScannerAllAppsWorker)
    fun injectOnUninstallAppNotificationWorker(worker: OnUninstallAppNotificationWorker)
    fun createPresenterComponent(presenterModule: PresenterModule): PresenterComponent
}
