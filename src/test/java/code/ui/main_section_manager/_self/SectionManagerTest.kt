/*
 * Drives the file-manager section under Robolectric. setUp grants all-files access, adds an
 * emulated external directory, and registers an in-memory MediaProvider under the MediaStore
 * authority, so the app's media queries reach real SQLite tables. Tests write files to disk and
 * rows through media(), open the section, and move through it by tapping rows, header views or
 * back. Each of these goes through opening(), which waits for a new MultimediaFragment in the
 * container. current() and names() read file names from the shown FlexibleAdapter, while waitFor
 * and scanned pump the main looper until background loaders and the WorkManager folder scan are
 * done. Seeding must come before openSection, because the section queries on opening.
 */
package code.ui.main_section_manager._self

import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManager
import code.AppRun
import code.data.adapters.file.FileItemInfo
import code.jobs.services.workers.ScannerHierarchyFilesWorker
import code.ui.main.MainActivity
import code.ui.main_section_manager.imageViewer.ImageViewerActivity
import code.ui.main_section_manager.item.MultimediaFragment
import code.utils.tools.StorageTools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The file manager section lists, from its rows, the files a test puts in storage and MediaStore */
@RunWith(RobolectricTestRunner::class)
class SectionManagerTest {

    /** MediaStore as the system keeps it: one table per media type, queried with the app's SQL. */
    class MediaProvider : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
         * starts with empty tables.
         */
        private val db = SQLiteDatabase.create(null).apply {
            listOf("images", "audio", "video").forEach {
                // The _id INTEGER PRIMARY KEY column gives each inserted row the next rowid.
                // date_modified is never filled by media(), so it stays null.
                execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, _size INTEGER)")
            }
        }
        override fun onCreate() = true
        /**
         * The table comes from the second path segment. For a content URI of the form
         * media/external/images/media the segments are external, images, media, so index 1 is
         * "images". groupBy and having are always null, and projection, selection, arguments and
         * order pass straight through.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query(uri.pathSegments[1], p, s, a, null, null, o)
        /**
         * SQLiteDatabase.insert returns the new rowid, or -1 on failure, which would then be
         * appended as "-1".
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = Uri.withAppendedPath(uri, db.insert(uri.pathSegments[1], null, values).toString())
        override fun getType(uri: Uri): String? = null
        /**
         * Delete and update change nothing and always report zero rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * A getter, so every access reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var root: File
    private lateinit var main: MainActivity
    private lateinit var section: SectionManagerFragment

    @Before
    fun setUp() {
        // Registers an external directory, so Environment.getExternalStorageDirectory has a folder
        // to return.
        ShadowEnvironment.addExternalDir("emulated/0")
        // Allows the manage-external-storage app op for this uid, which the app checks to decide
        // whether it has all-files access.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // MediaStore.AUTHORITY routes every media ContentResolver call to the provider above.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Each file's contents are its own name, so its size is the name's length: "song.mp3" is 8
     * bytes. The added value becomes date_added, and it defaults to 1.
     */
    private fun media(uri: Uri, file: File, bucket: String? = null, added: Long = 1) {
        file.parentFile!!.mkdirs()
        file.writeText(file.name)
        app.contentResolver.insert(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket)
            put(MediaStore.MediaColumns.DATE_ADDED, added)
            put(MediaStore.MediaColumns.SIZE, file.length())
        })
    }

    /**
     * Must run after setUp and after the media are seeded, since the section loads as it opens.
     */
    private fun openSection() {
        main = AppRun.startMain()
        section = AppRun.openSection(main, R.id.rlSectionManagerNav) as SectionManagerFragment
    }

    /**
     * The cast throws if the container holds a fragment of another type or none at all.
     */
    private fun shown(): MultimediaFragment =
        section.childFragmentManager.findFragmentById(R.id.flManagerContainer) as MultimediaFragment

    /** Runs the main looper until [done] (80 looper seconds at most): loaders and permission checks run in the background. */
    private fun waitFor(done: () -> Boolean) {
        // Each round advances the looper one second and then sleeps 50 ms of real time so
        // background threads can post. If done never holds, it returns silently and the caller's
        // assertion reports the failure.
        repeat(80) {
            AppRun.idle(1)
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** The names the shown list holds. */
    private fun current(): List<String> {
        // The safe calls give an empty list until the view and adapter exist. filterIsInstance
        // drops rows that are not files, and model!! throws if a file row has no model.
        val adapter = shown().view?.findViewById<RecyclerView>(R.id.list)?.adapter as FlexibleAdapter<*>?
        return adapter?.currentItems.orEmpty().filterIsInstance<FileItemInfo>().map { it.model!!.file.name }
    }

    /** The names of the shown list once its loader has given [expected] (in any order if a set). */
    private fun names(expected: Collection<String>): List<String> {
        // When expected is a List, only the first test can pass, because a Set never equals a
        // List, so order counts. When it is a Set, only the second can pass, so order is ignored.
        waitFor { current() == expected || current().toSet() == expected }
        return current()
    }

    /** Waits for the folder scan a list started and for the list it reloads. */
    private fun scanned() {
        // get() blocks on the future. all on an empty list is true, so this returns at once if no
        // scan was queued.
        waitFor { WorkManager.getInstance(app).getWorkInfosForUniqueWork(ScannerHierarchyFilesWorker.WORK_NAME).get().all { it.state.isFinished } }
        // Five rounds of 100 ms plus one looper second give the reload posted after the scan time
        // to reach the list.
        repeat(5) { Thread.sleep(100); AppRun.idle(1) }
    }

    /** Does [action] and waits for the list it opens. */
    private fun opening(action: () -> Unit) {
        // The comparison is by identity, because navigation replaces the fragment with a new
        // instance. The view check makes sure the new one has been created.
        val before = shown()
        action()
        waitFor { shown() !== before && shown().view != null }
    }

    /** Taps row [position] of the shown list, as its adapter reports a click. */
    private fun tap(position: Int) = opening { shown().onItemClick(null, position) }

    /** Taps a view of the list's header menu. */
    private fun tapHeader(id: Int) = opening { shown().requireView().findViewById<View>(id).performClick() }

    /**
     * Back also goes through opening, so it waits for the previous list's fragment to come back.
     */
    private fun back() = opening { section.handleBackNavigation() }

    @Test
    fun categories_listMusicVideoAppsAlbumsAndDownloads_andTheViewerPagesAnAlbumFolder() {
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, File(root, "Music/song.mp3"))
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, File(root, "Movies/clip.mp4"))
        // b.jpg gets date_added 2 and a.jpg gets 1. Later the album list is expected to show b.jpg
        // before a.jpg.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/Camera/b.jpg"), "Camera", 2)
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "DCIM/Camera/a.jpg"), "Camera", 1)
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(root, "Pictures/Shots/s.png"), "Shots", 3)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        File(downloads, "tune.mp3").writeText("t")
        File(downloads, "doc.pdf").writeText("d")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; name = "com.example.notes" }
        })
        // The apps list opened by tap(3) depends on usage-stats access being allowed.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode("android:get_usage_stats", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        openSection()
        // The expected visibility is derived from StorageTools.hasExternalSDCard, so the assertion
        // holds with or without a card.
        assertEquals("the SD card row only with a card", if (StorageTools.hasExternalSDCard()) View.VISIBLE else View.GONE, main.findViewById<View>(R.id.rlManagerSMSdCard).visibility)

        // Root rows: header, music, video, apps, albums, cloud, files to PC, wallpapers.
        tap(1)
        assertEquals(listOf("song.mp3"), names(listOf("song.mp3")))
        // Inside the music list the downloads view is expected to show tune.mp3 but not doc.pdf.
        tapHeader(R.id.tvDownloadsMenu)
        assertEquals(listOf("tune.mp3"), names(listOf("tune.mp3")))

        // Two backs: the first from downloads to music, the second from music to the root rows.
        back()
        back()
        tap(2)
        assertEquals(listOf("clip.mp4"), names(listOf("clip.mp4")))

        back()
        tap(3)
        // Passing current() as the message puts the whole list in the failure report.
        waitFor { current().any { "notes" in it } }
        assertTrue(current().toString(), current().any { "notes" in it })

        back()
        tap(4)
        assertEquals(listOf("Camera", "Shots"), names(listOf("Camera", "Shots")))
        section.showSortMenu(shown().requireView()) // the option as its words read
        // single throws unless exactly one item carries that title. With Shots holding 1 image and
        // Camera 2, fewest-first puts Shots first.
        ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map(m::getItem).single { it.title == "Fewest items first" }.let { m.performIdentifierAction(it.itemId, 0) } }
        assertEquals(listOf("Shots", "Camera"), current())
        // Position 2 opens Camera, whose files the next line expects. The adapter counts one row
        // before the folders that current() leaves out.
        tap(2)
        assertEquals(listOf("b.jpg", "a.jpg"), names(listOf("b.jpg", "a.jpg")))

        // A picture opens the viewer, which pages through the images of its folder by name.
        shown().onItemClick(null, 0)
        AppRun.idle(1)
        // Robolectric records the started intent instead of launching it, so the viewer is built
        // from that intent by hand.
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        // Allows up to 20 looper seconds for the pager's adapter to be set.
        repeat(20) { if (pager.adapter == null) AppRun.idle(1) }
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        AppRun.idle(1)
        assertEquals("a.jpg", viewer.getCurrentImage()!!.name)
    }

    @Test
    fun internalStorage_listsFoldersByPath_searchFiltersAndSortOrders() {
        File(root, "photos").mkdirs()
        File(root, "photos/p.jpg").writeText("p")
        File(root, "b.txt").writeText("bb")
        File(root, "a.mp3").writeText("a")
        openSection()

        tapHeader(R.id.llMainInternalMenu)
        // Compared as a set because this step checks contents, not order.
        assertEquals(setOf("photos", "b.txt", "a.mp3"), names(setOf("photos", "b.txt", "a.mp3")).toSet())
        // findViewHolderForAdapterPosition returns null until the row is laid out, and the !! then
        // throws.
        val row = shown().requireView().findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue("a file row shows its name", row.findViewById<View>(R.id.nameFile).width > 0)
        // Waits for the scan and its reload before sorting, so that reload cannot land after the
        // sort and replace the sorted list.
        scanned()

        section.showSortMenu(shown().requireView())
        // Z to A by name compares the first letters p, b and a, which gives photos, b.txt, a.mp3.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_by_name_z_a, 0)
        AppRun.idle(1)
        assertEquals(listOf("photos", "b.txt", "a.mp3"), current())

        // The name's index works as an adapter position here, because this list has no row before
        // the files.
        tap(current().indexOf("photos"))
        assertEquals(listOf("p.jpg"), names(listOf("p.jpg")))

        // A search typed while the folder loads also filters the lists its scan brings; clearing it
        // shows them all again.
        back()
        // "b.t" occurs only in b.txt, so the filter leaves that one name.
        section.onQueryTextChange("b.t")
        assertEquals(listOf("b.txt"), names(listOf("b.txt")))
        // The scan reloads the list, and the assertion after it shows the query still applies to
        // the reloaded list.
        scanned()
        assertEquals(listOf("b.txt"), current())
        // An empty query lifts the filter and brings back all three entries.
        section.onQueryTextChange("")
        assertEquals(setOf("photos", "b.txt", "a.mp3"), names(setOf("photos", "b.txt", "a.mp3")).toSet())
    }

    @Test
    fun downloadedWallpapers_listsTheWallpaperFolder() {
        // Pictures in internal storage, as on a device (Robolectric keeps public folders apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath())
        openSection()
        // The file is written after the section opens, so it must be found by the list load that
        // tap(7) starts.
        File(StorageTools.getDownloadedWallpaperDiePath(), "w.png").apply { parentFile!!.mkdirs() }.writeText("w")

        // Index 7 is the wallpapers row in the root order given above.
        tap(7)
        assertEquals(listOf("w.png"), names(listOf("w.png")))
    }
}
