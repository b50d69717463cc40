/*
 * Runs KillRunningProcessesTask on a worker thread with two made-up processes and an in-memory
 * database. It checks through ShadowProcess that both pids were killed. It then checks that the
 * stopped-app repository holds both package names.
 */
package code.jobs.task.cleaner

import androidx.room.Room
import code.data.ProcessInfo
import code.data.database.AppDatabase
import code.data.database.app.StoppedAppDBRepository
import code.jobs.task.base.ThreadExecutor
import code.jobs.task.base.UIThread
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The boost kills the processes it is given and remembers their apps as stopped */
@RunWith(RobolectricTestRunner::class)
class KillRunningProcessesTaskTest {

    private lateinit var db: AppDatabase
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun open() {
        // In memory, so every test starts from empty tables.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
    }

    @After
    fun close() {
        db.close()
        io.shutdown()
    }

    @Test
    fun killsTheGivenProcesses_andRecordsTheirApps() {
        val repository = StoppedAppDBRepository(db.stoppedAppDBDao())
        // The task is built from its UI-thread and executor objects plus the repository it writes
        // to.
        val task = KillRunningProcessesTask(UIThread(), ThreadExecutor(), repository)
        // pids far above any real one, so nothing on this machine is signalled
        val processes = listOf(ProcessInfo(pid = 2_000_000_001, appPackage = "com.example.game", appName = "Game"),
                ProcessInfo(pid = 2_000_000_002, appPackage = "com.example.video", appName = "Video"))

        // Runs on the io thread and waits, so the database writes are done before the checks.
        io.submit(Callable { task.process(Pair(processes, false)) }).get()

        // ShadowProcess records every pid passed to killProcess, so the kill is observed without a
        // real signal.
        assertTrue(ShadowProcess.wasKilled(2_000_000_001))
        assertTrue(ShadowProcess.wasKilled(2_000_000_002))
        assertEquals(setOf("com.example.game", "com.example.video"),
                io.submit(Callable { repository.getAll().map { it.packageName }.toSet() }).get())
    }
}
