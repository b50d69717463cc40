/*
 * Each test writes files under Robolectric's external storage, launches FileWorkActivity through
 * one of its companion launchers from a plain host activity, works the dialog's views, and checks
 * the files on disk, the last toast or the result code. setUp grants the all-files app-op before
 * any screen is built, and item builds each FileItem through FileTools, the same way the browser
 * lists it. The copy, move and create-folder flows first pick a storage root in the
 * MultimediaFragment browser by row position. File work runs off the main thread, so waitFor mixes
 * looper time with real sleeps until the screen finishes.
 */
package code.ui.main_section_manager.workWithFile

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import android.os.Environment
import android.os.Looper
import android.os.storage.StorageManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.data.FileItem
import code.ui.dialogs.ConflictFileDialog
import code.ui.dialogs.TextEditDialog
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment
import code.utils.Res
import code.utils.tools.FileTools
import com.belreren.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

/** The file-work screen's dialogs change the files a test puts in storage, as the file manager asks */
@RunWith(RobolectricTestRunner::class)
class FileWorkActivityTest {

    /**
     * A getter, so every read asks Environment again, after setUp has registered the external
     * folder, and makes sure the folder exists.
     */
    private val root: File get() = Environment.getExternalStorageDirectory().apply { mkdirs() }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("emulated/0")
        // Grants the manage-external-storage app-op to this app's uid and package, so the screens
        // find all-files access already granted.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    /** The item the file browser lists for [file] (FileTools.getAllFilesFromDirPath). */
    private fun item(file: File): FileItem =
        FileTools.getAllFilesFromDirPath(file.parent!!).first { it.path == file.absolutePath }

    /** Starts FileWorkActivity with the intent a launcher of its companion sends from a screen. */
    private fun open(launch: (Activity) -> Unit): FileWorkActivity {
        // The launchers start FileWorkActivity for a result from a given activity, so a plain
        // activity hosts the call. The recorded intent is then read back and used to build
        // FileWorkActivity.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(FileWorkActivity::class.java, intent).setup().get()
    }

    /**
     * Up to 100 rounds, each with 100 ms of looper time and then a 50 ms real sleep for worker
     * threads. It returns as soon as done() holds. On timeout it returns quietly and leaves the
     * failure to the assertions that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun renameDialog_refusesANameTakenInTheFolder_thenRenamesTheFile() {
        val file = File(root, "report.txt").apply { writeText("r") }
        val taken = File(root, "taken.txt").apply { writeText("t") }
        val activity = open { FileWorkActivity.launchRename(it, item(file)) }

        activity.findViewById<EditText>(R.id.inputFileNewName).setText("taken.txt")
        activity.findViewById<android.view.View>(R.id.btnOk).performClick()
        // Lets the main looper run what the click posted before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Res.getStringById(R.string.error_file_already_exist), ShadowToast.getTextOfLatestToast())
        // Both files keep their content: the taken name is refused, and nothing is moved or
        // overwritten.
        assertEquals("r", file.readText())
        assertEquals("t", taken.readText())

        activity.findViewById<EditText>(R.id.inputFileNewName).setText("final.txt")
        activity.findViewById<android.view.View>(R.id.btnOk).performClick()
        // The rename ends by finishing the screen, which is the signal that the file work is done.
        waitFor { activity.isFinishing }

        assertFalse(file.exists())
        assertEquals("r", File(root, "final.txt").readText())
    }

    @Test
    fun copyDialog_copiesIntoStorage_andAFolderNameClashAsksThenOverwrites() {
        // The parent folder new/docs is copied into the storage root, where a docs folder already
        // holds a.txt and stale.txt, so the names clash at folder level.
        val source = File(root, "new/docs/a.txt").apply { parentFile!!.mkdirs(); writeText("new") }
        val clash = File(root, "docs/a.txt").apply { parentFile!!.mkdirs(); writeText("old") }
        val stale = File(root, "docs/stale.txt").apply { writeText("old") }
        val activity = open { FileWorkActivity.launchCopy(it, arrayListOf(item(source.parentFile!!))) }

        // The dialog's browser opens on the storage roots; the user picks internal storage.
        shadowOf(Looper.getMainLooper()).idle()
        // Row 0 of the roots list is internal storage. The test passes a null view and relies on
        // the position alone.
        activity.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().single().onItemClick(null, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // A non-zero height shows the folder browser was laid out, not just added.
        assertTrue("the folder browser", activity.findViewById<android.view.View>(R.id.faManagerContainer).height > 0)
        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails when there is no dialog or more than one, so the clash must be asked
        // about exactly once.
        val ask = activity.supportFragmentManager.fragments.filterIsInstance<ConflictFileDialog>().single()
        assertTrue(ask.requireView().findViewById<RadioButton>(R.id.rb_overwrite_conflict_dialog).let { it.text.isNotEmpty() && it.width > 0 })
        ask.requireView().findViewById<RadioButton>(R.id.rb_overwrite_conflict_dialog).isChecked = true
        ask.requireView().findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor { activity.isFinishing }

        // Overwrite replaces the folder: what only the old one held is gone.
        assertEquals("new", clash.readText())
        assertFalse(stale.exists())
        // The source folder is untouched, as a copy leaves it.
        assertEquals("new", source.readText())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun copyDialog_recreatedWhileAskingAboutAClash_asksAgainFromTheNewScreen() {
        val source = File(root, "new/docs/a.txt").apply { parentFile!!.mkdirs(); writeText("new") }
        val clash = File(root, "docs/a.txt").apply { parentFile!!.mkdirs(); writeText("old") }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        FileWorkActivity.launchCopy(host, arrayListOf(item(source.parentFile!!)))
        // The controller is kept so the test can recreate the activity later.
        val controller = Robolectric.buildActivity(FileWorkActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
        fun copyToInternalStorage(activity: FileWorkActivity): ConflictFileDialog {
            shadowOf(Looper.getMainLooper()).idle()
            activity.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().single().onItemClick(null, 0)
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.fragments.filterIsInstance<ConflictFileDialog>().single()
        }
        // The returned dialog is left unanswered; it only needs to be open when the screen is
        // recreated.
        copyToInternalStorage(controller.get())

        // The system recreates the screen (a configuration change) while the clash is asked about.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        // The recreated screen must not bring back the clash dialog, since nothing would act on
        // its answer. The user repeats the pick and OK from the new screen.
        assertTrue("no question left that nothing answers",
            activity.supportFragmentManager.fragments.none { it is ConflictFileDialog })

        val ask = copyToInternalStorage(activity)
        ask.requireView().findViewById<RadioButton>(R.id.rb_overwrite_conflict_dialog).isChecked = true
        ask.requireView().findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor { activity.isFinishing }
        assertEquals("new", clash.readText())
    }

    @Test
    fun copyDialog_refusesToCopyAFolderIntoItsOwnSubfolder() {
        val folder = File(root, "trip")
        File(folder, "day1/photo.txt").apply { parentFile!!.mkdirs(); writeText("sea") }
        val activity = open { FileWorkActivity.launchCopy(it, arrayListOf(item(folder))) }
        // last() takes the most recently added browser, which is the one for the folder opened
        // last.
        val browser = { activity.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().last() }
        fun openFirstRow() {
            // Waits until the newest browser lists exactly one row, which the tree built above
            // gives at both trip and day1, then opens that row.
            waitFor { browser().view?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount == 1 }
            browser().onItemClick(null, 0)
        }

        shadowOf(Looper.getMainLooper()).idle()
        browser().onItemClick(null, 0) // internal storage
        openFirstRow() // the folder being copied
        openFirstRow() // its subfolder
        shadowOf(Looper.getMainLooper()).idle()
        // The destination is trip/day1, a folder inside the one being copied.
        assertEquals(File(folder, "day1").path, activity.findViewById<TextView>(R.id.pathTitle).text.toString())
        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // OK is refused with the same-source-and-destination toast, and no nested trip folder is
        // made.
        assertEquals(Res.getString(R.string.text_source_and_destination_same), ShadowToast.getTextOfLatestToast())
        assertFalse(File(folder, "day1/trip").exists())
    }

    @Test
    fun moveDialog_movesTheFileIntoTheFolderPicked() {
        val file = File(root, "inbox/letter.txt").apply { parentFile!!.mkdirs(); writeText("dear") }
        val activity = open { FileWorkActivity.launchMove(it, arrayListOf(item(file))) }

        shadowOf(Looper.getMainLooper()).idle()
        // Row 0 is internal storage. OK there moves the file to the storage root, so letter.txt
        // leaves inbox.
        activity.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().single().onItemClick(null, 0)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        waitFor { activity.isFinishing }

        assertFalse(file.exists())
        assertEquals("dear", File(root, "letter.txt").readText())
    }

    @Test
    fun detailsDialog_showsThePathSizeAndItemCountOfAFolder() {
        val folder = File(root, "album").apply { mkdirs() }
        File(folder, "1.txt").writeText("12345")
        File(folder, "2.txt").writeText("67890")
        val activity = open { FileWorkActivity.launchDetails(it, item(folder)) }
        // The size is filled in after the screen shows, so the test waits for a non-empty text.
        waitFor { activity.findViewById<TextView>(R.id.sizeValue).text.isNotEmpty() }

        assertEquals(folder.absolutePath, activity.findViewById<TextView>(R.id.pathValue).text.toString())
        // Two 5-byte files give an object count of 2 and a size of 10 bytes, formatted with the
        // same FileTools call the test expects the screen to use.
        assertEquals("2", activity.findViewById<TextView>(R.id.objectCountValue).text.toString())
        assertTrue(listOf(R.id.pathValue, R.id.sizeValue).all { activity.findViewById<TextView>(it).height > 0 })
        assertEquals(FileTools.humanReadableByteCount(activity, 10), activity.findViewById<TextView>(R.id.sizeValue).text.toString())
    }

    @Test
    fun deleteDialog_deletesTheFile() {
        val file = File(root, "old.log").apply { writeText("x") }
        val activity = open { FileWorkActivity.launchDelete(it, arrayListOf(item(file))) }

        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        waitFor { activity.isFinishing }

        assertFalse(file.exists())
    }

    @Test
    fun deleteDialog_madeWithNoList_deletesNoneOfTheFilesAnEarlierOneWasGiven() {
        val file = File(root, "keep.log").apply { writeText("x") }
        val activity = open { FileWorkActivity.launchDelete(it, arrayListOf(item(file))) }

        // In place of that dialog, one made with no list
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fileDialogContainer, DeleteDialogFragment.newInstance(null)).commitNow()
        // commitNow ran the replacement at once, so this description belongs to the dialog built
        // from a null list, which counts 0 items.
        assertEquals("Delete 0 items?", activity.findViewById<TextView>(R.id.fileActionDescription).text.toString())
        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        // This wait never succeeds while the file stays, so it runs its full length, giving any
        // deletion time to happen before the check.
        waitFor { !file.exists() }

        assertEquals("x", file.readText())
    }

    @Test
    fun compressThenExtract_roundTripsTheFiles() {
        val file = File(root, "pack/notes.txt").apply { parentFile!!.mkdirs(); writeText("zip me") }
        val compress = open { FileWorkActivity.launchCompress(it, arrayListOf(item(file))) }
        // The archive is named in the dialog and written beside the source, in pack/.
        compress.findViewById<EditText>(R.id.inputCompressedFileName).setText("notes.zip")
        compress.findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor { compress.isFinishing }
        val zip = File(root, "pack/notes.zip")
        assertTrue(zip.exists())

        val extract = open { FileWorkActivity.launchExtract(it, item(zip)) }
        extract.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        waitFor { extract.isFinishing }

        // Extraction puts the content in a folder named after the archive, at root/notes, not
        // beside the archive in pack/.
        assertEquals("zip me", File(root, "notes/notes.txt").readText())
    }

    // ---- the SD card and the compress dialog's "keep both"

    /** A removable volume beside internal storage; no card tree is chosen. */
    private fun sdCard(): File {
        // A folder beside internal storage, registered with StorageManager as a mounted, removable
        // volume under the same id.
        val card = File(root.parentFile, "ABCD-1234").apply { mkdirs() }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE) as StorageManager).addStorageVolume(
            StorageVolumeBuilder("ABCD-1234", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build()
        )
        return card
    }

    @Test
    fun copyDialog_makesAFolderOnTheSdCard_andCopiesAFolderIntoIt_underAllFilesAccess() {
        val card = sdCard()
        File(root, "trip/day1/photo.txt").apply { parentFile!!.mkdirs(); writeText("sea") }
        val activity = open { FileWorkActivity.launchCopy(it, arrayListOf(item(File(root, "trip")))) }
        val browser = { activity.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().single() }

        // No card tree was chosen: under all-files access the folder and the copy go by the card's File path.
        shadowOf(Looper.getMainLooper()).idle()
        // Row 1 of the roots list is the card, listed after internal storage.
        browser().onItemClick(null, 1) // the card
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.createFolderBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val name = activity.supportFragmentManager.fragments.filterIsInstance<TextEditDialog>().single().requireView()
        name.findViewById<EditText>(R.id.editView).setText("made")
        name.findViewById<android.view.View>(R.id.btnOk).performClick()
        // The new folder "made" is the only row on the card, so the wait ends once it is listed.
        waitFor { browser().requireView().findViewById<RecyclerView>(R.id.list).adapter?.itemCount == 1 }
        browser().onItemClick(null, 0) // the new folder
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        waitFor { activity.isFinishing }

        // trip was copied, with its subfolder, into made on the card.
        assertEquals("sea", File(card, "made/trip/day1/photo.txt").readText())
        assertEquals(Res.getStringById(R.string.text_copying_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun compressDialog_keepBothOnATakenName_leavesTwoArchives() {
        val file = File(root, "box/notes.txt").apply { parentFile!!.mkdirs(); writeText("zip me") }
        val old = File(root, "box/notes.zip").apply { writeText("old archive") }
        val compress = open { FileWorkActivity.launchCompress(it, arrayListOf(item(file))) }
        compress.findViewById<EditText>(R.id.inputCompressedFileName).setText("notes.zip")
        compress.findViewById<android.view.View>(R.id.btnOk).performClick()
        // Clicked straight after OK with no looper idle, so the keep-both choice must be on screen
        // as soon as OK meets the taken name.
        compress.findViewById<android.view.View>(R.id.btnStayBoth).performClick()
        waitFor { compress.isFinishing }

        assertEquals("old archive", old.readText())
        // The new archive gets " (1)" before the extension and holds one entry, while the old
        // archive keeps its content.
        ZipFile(File(root, "box/notes (1).zip")).use { assertEquals(1, it.size()) }
    }
}
