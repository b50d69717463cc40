/*
 * Calls FindTrashTask.scanTrash directly against a fresh in-memory Room database, on a worker
 * thread. The first test builds an app folder under Android/data whose package name contains
 * "temp" and expects only its cache folder to be reported. The second swaps in a
 * StorageStatsManager shadow that serves fixed sizes per uid. It expects the hidden-cache scan to
 * list only apps with more than 1 MiB of cache, largest first.
 */
package code.jobs.task.cleaner

import android.app.AppOpsManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStorageStatsManager
import java.io.File
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The junk scan takes an app's cache and log folders under Android/data, never the app's own files, and the apps' hidden cache */
@RunWith(RobolectricTestRunner::class)
class FindTrashTaskTest {

    companion object {
        /**
         * 1 shl 20 is 1,048,576 bytes.
         */
        private const val MIB = 1L shl 20
        /** Data and cache bytes of other apps by uid */
        private val sizes = mapOf(10_001 to (40 * MIB to 3 * MIB), 10_002 to (30 * MIB to 2 * MIB), 10_003 to (20 * MIB to MIB / 2))
    }

    /** The system's storage sizes of other apps, which Robolectric doesn't serve by uid */
    @Implements(StorageStatsManager::class)
    class StatsByUid : ShadowStorageStatsManager() {
        @Implementation
        fun queryStatsForUid(uuid: UUID, uid: Int) = StorageStats().apply {
            // Known uids get a fixed 5 MiB of code plus their data and cache sizes; any other uid
            // gets a StorageStats with every size left at zero.
            sizes[uid]?.let { (data, cache) -> codeBytes = 5 * MIB; dataBytes = data; cacheBytes = cache }
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created fresh in open() and closed in close(), so no rows carry over between tests.
     */
    private lateinit var db: AppDatabase
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun open() {
        // Built in memory, so each test starts from empty tables and leaves no file behind.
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
        // A package name containing "temp", so a scan that matched names alone would take the
        // app's own files.
        val pkg = File(Environment.getExternalStorageDirectory(), "Android/data/com.example.templates")
        pkg.resolve("files").apply { mkdirs() }.resolve("notes.txt").writeBytes(ByteArray(7_000))
        pkg.resolve("databases").apply { mkdirs() }.resolve("notes.db").writeBytes(ByteArray(4_000))
        // 7,000 and 4,000 bytes in the app's files and databases, and 2,000 bytes in cache; only
        // the last counts as trash.
        pkg.resolve("cache").apply { mkdirs() }.resolve("img.tmp").writeBytes(ByteArray(2_000))

        val found = io.submit(Callable {
            // Run on the io thread and awaited with get(), so an exception in the scan fails the
            // test.
            FindTrashTask.scanTrash(false, listOf(TrashType.Type.CACHE), FileDBRepository(db.fileDBDao()),
                    ClearedCacheAppDBRepository(db.clearedCacheAppDBDao()), ClearedTrashAppDBRepository(db.clearedTrashAppDBDao()), null)
        }).get()

        // One result group for the one type asked for, with exactly one entry for the package.
        val cache = found.single().processList.single { it.appPackage == "com.example.templates" }
        assertEquals(listOf(pkg.resolve("cache").absolutePath), cache.pathList)
        assertEquals(2_000L, cache.size)
    }

    @Test
    @Config(shadows = [StatsByUid::class])
    fun hiddenCacheListsTheAppsOverOneMibByTheirCacheSize() {
        // Map keys keep insertion order, so game gets 10_001, video 10_002 and bank 10_003, each
        // on the default storage volume.
        listOf("com.example.game", "com.example.video", "com.example.bank").zip(sizes.keys).forEach { (pkg, appUid) ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; uid = appUid; storageUuid = StorageManager.UUID_DEFAULT }
            })
        }

        val found = io.submit(Callable {
            FindTrashTask.scanTrash(false, listOf(TrashType.Type.HIDDEN_CACHE), FileDBRepository(db.fileDBDao()),
                    ClearedCacheAppDBRepository(db.clearedCacheAppDBDao()), ClearedTrashAppDBRepository(db.clearedTrashAppDBDao()), null)
        }).get()

        // Bank's 0.5 MiB is left out. Game's 3 MiB comes before video's 2 MiB, and each size is
        // the cache bytes alone, not data or code.
        assertEquals(listOf("com.example.game" to 3 * MIB, "com.example.video" to 2 * MIB),
                found.single().processList.map { it.appPackage to it.size })
    }
}
