package code.jobs.task.cleaner

import android.app.AppOpsManager
import android.content.Context
import android.os.Environment
import android.os.Process
import androidx.room.Room
import code.data.TrashType
import code.data.database.AppDatabase
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.file.FileDBRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The junk scan takes an app's cache and log folders under Android/data, never the app's own files */
@RunWith(RobolectricTestRunner::class)
class FindTrashTaskTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    @After
    fun close() {
        db.close()
        io.shutdown()
    }

    @Test
    fun anAppWhoseNameHoldsTempKeepsItsFiles() {
        val pkg = File(Environment.getExternalStorageDirectory(), "Android/data/com.example.templates")
        pkg.resolve("files").apply { mkdirs() }.resolve("notes.txt").writeBytes(ByteArray(7_000))
        pkg.resolve("databases").apply { mkdirs() }.resolve("notes.db").writeBytes(ByteArray(4_000))
        pkg.resolve("cache").apply { mkdirs() }.resolve("img.tmp").writeBytes(ByteArray(2_000))

        val found = io.submit(Callable {
            FindTrashTask.scanTrash(false, listOf(TrashType.Type.CACHE), FileDBRepository(db.fileDBDao()),
                    ClearedCacheAppDBRepository(db.clearedCacheAppDBDao()), ClearedTrashAppDBRepository(db.clearedTrashAppDBDao()), null)
        }).get()

        val cache = found.single().processList.single { it.appPackage == "com.example.templates" }
        assertEquals(listOf(pkg.resolve("cache").absolutePath), cache.pathList)
        assertEquals(2_000L, cache.size)
    }
}
