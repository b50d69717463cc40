/*
 * Checks the dependency graph that the application class builds at start, read through its static
 * appComponent. A presenter subcomponent is created for one fragment and used to inject it twice,
 * and the app's worker factory is asked for workers by class name. WorkerParameters is built by
 * hand with an executor that runs each task on the calling thread. Its progress and foreground
 * updaters throw, so any call to them while a worker is created fails the test.
 */
package code.di

import android.content.Context
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import code.SuperCleanerApp
import code.jobs.services.workers.NotificationWorker
import code.jobs.services.workers.ScannerAllAppsWorker
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_manager._self.SectionManagerPresenter
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

/** The component SuperCleanerApp builds at start hands the screens their presenters and WorkManager its workers */
@RunWith(RobolectricTestRunner::class)
class DaggerAppComponentTest {

    /**
     * The application Robolectric starts for this test is the app class itself, so the component
     * already exists when a test runs.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp

    @Test
    fun screenGetsItsPresenterOncePerComponent() {
        val fragment = SectionManagerFragment()
        // The subcomponent is built from a PresenterModule that holds this fragment.
        val presenters = SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(fragment))
        presenters.injectSectionManagerFragment(fragment)
        val first = fragment.presenter
        assertTrue(first is SectionManagerPresenter)

        // Injecting again through the same subcomponent gives back the same instance, so the
        // presenter is held per subcomponent, not created per injection.
        presenters.injectSectionManagerFragment(fragment)
        assertSame(first, fragment.presenter)
    }

    @Test
    fun workManagerGetsTheWorkersFromTheComponent() {
        // Runs each task right away on the calling thread.
        val direct = Executor { it.run() }
        // The same factory is both queried below and passed in the parameters as their worker
        // factory.
        val factory = SuperCleanerApp.appComponent.appWorkerFactory
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(),
                1, 0, direct, EmptyCoroutineContext, WorkManagerTaskExecutor(direct), factory,
                object : ProgressUpdater {
                    override fun updateProgress(context: Context, id: UUID, data: Data): ListenableFuture<Void> =
                            throw UnsupportedOperationException()
                },
                object : ForegroundUpdater {
                    override fun setForegroundAsync(context: Context, id: UUID, foregroundInfo: ForegroundInfo): ListenableFuture<Void> =
                            throw UnsupportedOperationException()
                })

        // Workers are looked up by fully qualified class name.
        assertTrue(factory.createWorker(app, ScannerAllAppsWorker::class.java.name, params) is ScannerAllAppsWorker)
        assertTrue(factory.createWorker(app, NotificationWorker::class.java.name, params) is NotificationWorker)
        // a worker the component doesn't bind is left to WorkManager's own factory
        assertNull(factory.createWorker(app, "code.jobs.services.workers.NoSuchWorker", params))
    }
}
