/*
 * Runs the app and apps scanners through WorkManager and checks what they store in the app's Room
 * database. Each test notes the run ids that already exist, so it waits only on runs started
 * afterwards. All database reads go through a single-thread executor, off the main thread. The
 * first test checks apps, files and duplicate detection after MainActivity starts. The second
 * deletes a folder and rescans from the root. The rescan must remove rows under the deleted folder
 * and keep rows under a sibling whose name starts with the same text.
 */
package code.jobs.services.workers

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Process
import androidx.work.WorkInfo
import androidx.work.WorkManager
import code.AppRun
import code.SuperCleanerApp
import code.data.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The scanners MainActivity starts run through WorkManager with the app's worker factory and fill the database */
@RunWith(RobolectricTestRunner::class)
class ScannerWorkersTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp

    // the app's database may not be used on the main thread
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Blocks until the block has run on the io thread; an exception there reaches the test wrapped
     * in ExecutionException.
     */
    private fun <T> offMain(block: () -> T): T = io.submit(Callable { block() }).get()

    private fun runs(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** The state of the first run of [name] enqueued after this call */
    private fun nextRun(name: String): () -> WorkInfo.State? {
        val earlier = runs(name).map { it.id }
        // The lambda reads again on each call and returns null until a new run appears.
        return { runs(name).firstOrNull { it.id !in earlier }?.state }
    }

    /**
     * Up to 400 polls of 50 ms plus an app idle, about 20 s; it never fails, so the assertions
     * after it do.
     */
    private fun waitFor(what: () -> Boolean) = repeat(400) { if (!what()) { Thread.sleep(50); AppRun.idle(0) } }

    /** Shared storage as the scanners see it, with all-files access granted. */
    private fun grantAllFilesAccess() {
        // Without both, the scanners would not see the fake storage.
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    @Test
    fun mainStartScansTheInstalledAppsAndTheStorageIntoTheDatabase() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game"; nonLocalizedLabel = "Game" }
        })
        grantAllFilesAccess()
        // two copies of one song, a note and an empty folder
        val song = ByteArray(4_000) { it.toByte() }
        File(Environment.getExternalStorageDirectory(), "Music/song.mp3").apply { parentFile!!.mkdirs(); writeBytes(song) }
        File(Environment.getExternalStorageDirectory(), "Download/song copy.mp3").apply { parentFile!!.mkdirs(); writeBytes(song) }
        File(Environment.getExternalStorageDirectory(), "Documents/notes.txt").apply { parentFile!!.mkdirs(); writeText("notes") }
        // A folder with no files, to show it does not count as a file.
        File(Environment.getExternalStorageDirectory(), "Empty").mkdirs()

        // Ids from both work names, taken before MainActivity starts both scans.
        val earlier = (runs(ScannerAllAppsWorker.tag) + runs(ScannerHierarchyFilesWorker.WORK_NAME)).map { it.id }
        val state = { name: String -> runs(name).firstOrNull { it.id !in earlier }?.state }

        AppRun.startMain()
        waitFor { state(ScannerAllAppsWorker.tag)?.isFinished == true && state(ScannerHierarchyFilesWorker.WORK_NAME)?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, state(ScannerAllAppsWorker.tag))
        assertEquals(WorkInfo.State.SUCCEEDED, state(ScannerHierarchyFilesWorker.WORK_NAME))
        val db = AppDatabase.getInstance(app)
        assertTrue(offMain { db.appDBDao().getAll() }.any { it.packageName == "com.example.game" && it.name == "Game" })
        assertTrue(offMain { db.fileDBDao().getAll() }.any { it.name == "song.mp3" && it.size == 4_000L })
        // The two song copies form the only duplicate group; the note has no match.
        assertEquals(1, offMain { db.fileDBDao().getDuplicateMD5() }.size)
    }

    @Test
    fun aRescanDropsADeletedFolderButKeepsTheRowsOfAFolderNamedLikeItsPrefix() {
        grantAllFilesAccess()
        val root = Environment.getExternalStorageDirectory()
        File(root, "Music/song.mp3").apply { parentFile!!.mkdirs(); writeText("song") }
        // Music2 starts with the text "Music", so a rescan that matched by name prefix would also
        // drop live.mp3.
        File(root, "Music2/Live/live.mp3").apply { parentFile!!.mkdirs(); writeText("live") }
        val first = nextRun(ScannerHierarchyFilesWorker.WORK_NAME)
        AppRun.startMain()
        waitFor { first()?.isFinished == true }

        File(root, "Music").deleteRecursively()
        val second = nextRun(ScannerHierarchyFilesWorker.WORK_NAME)
        // A full rescan from the storage root; the last argument is passed through as true.
        ScannerHierarchyFilesWorker.startLoad(root.absolutePath, ScannerHierarchyFilesWorker.TypeLoad.ALL, true)
        waitFor { second()?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, second())
        val db = AppDatabase.getInstance(app)
        // song.mp3's row is gone with its folder, and live.mp3 is the only file left.
        assertEquals(listOf("live.mp3"), offMain { db.fileDBDao().getAll() }.map { it.name })
        // The nested folder under Music2 keeps its row too.
        assertTrue(offMain { db.folderDBDao().getAll() }.any { it.name == "Live" })
    }
}
