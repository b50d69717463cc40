package code.jobs.task.cooler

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
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Cooling stops the apps it is given and remembers them as stopped */
@RunWith(RobolectricTestRunner::class)
class CoolingTaskTest {

    private lateinit var db: AppDatabase
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
    }

    @After
    fun close() {
        db.close()
        io.shutdown()
    }

    @Test
    fun coolingRecordsEachGivenAppAsStopped() {
        val repository = StoppedAppDBRepository(db.stoppedAppDBDao())
        val task = CoolingTask(UIThread(), ThreadExecutor(), repository)
        val apps = listOf(ProcessInfo(appPackage = "com.example.game", appName = "Game"),
                ProcessInfo(appPackage = "com.example.video", appName = "Video"))

        // the task runs on a worker thread in the app; Room refuses the main thread
        val result = io.submit(Callable { task.process(apps) }).get()

        assertTrue(result)
        assertEquals(setOf("com.example.game", "com.example.video"),
                io.submit(Callable { repository.getAll().map { it.packageName }.toSet() }).get())
    }
}
