package code.ui.main_section_manager.workWithFile

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import code.data.FileItem
import code.ui.dialogs.ConflictFileDialog
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.tools.FileTools
import com.belreren.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The file-work screen's dialogs change the files a test puts in storage, as the file manager asks */
@RunWith(RobolectricTestRunner::class)
class FileWorkActivityTest {

    private val root: File get() = Environment.getExternalStorageDirectory().apply { mkdirs() }

    /** The item the file browser lists for [file] (FileTools.getAllFilesFromDirPath). */
    private fun item(file: File): FileItem =
        FileTools.getAllFilesFromDirPath(file.parent!!).first { it.path == file.absolutePath }

    /** Starts FileWorkActivity with the intent a launcher of its companion sends from a screen. */
    private fun open(launch: (Activity) -> Unit): FileWorkActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(FileWorkActivity::class.java, intent).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun renameDialog_renamesTheFile() {
        val file = File(root, "report.txt").apply { writeText("r") }
        val activity = open { FileWorkActivity.launchRename(it, item(file)) }

        activity.findViewById<EditText>(R.id.inputFileNewName).setText("final.txt")
        activity.findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor { activity.isFinishing }

        assertFalse(file.exists())
        assertEquals("r", File(root, "final.txt").readText())
    }

    @Test
    fun copyDialog_copiesIntoStorage_andANameClashAsksThenOverwrites() {
        val source = File(root, "docs/a.txt").apply { parentFile!!.mkdirs(); writeText("new") }
        val clash = File(root, "a.txt").apply { writeText("old") }
        val activity = open { FileWorkActivity.launchCopy(it, arrayListOf(item(source))) }

        // The dialog's browser opens on the storage roots; the user picks internal storage.
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().single().onItemClick(null, 0)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val ask = activity.supportFragmentManager.fragments.filterIsInstance<ConflictFileDialog>().single()
        ask.requireView().findViewById<RadioButton>(R.id.rb_overwrite_conflict_dialog).isChecked = true
        ask.requireView().findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor { activity.isFinishing }

        assertEquals("new", clash.readText())
        assertEquals("new", source.readText())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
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
    fun compressThenExtract_roundTripsTheFiles() {
        val file = File(root, "pack/notes.txt").apply { parentFile!!.mkdirs(); writeText("zip me") }
        val compress = open { FileWorkActivity.launchCompress(it, arrayListOf(item(file))) }
        compress.findViewById<EditText>(R.id.inputCompressedFileName).setText("notes.zip")
        compress.findViewById<android.view.View>(R.id.btnOk).performClick()
        waitFor { compress.isFinishing }
        val zip = File(root, "pack/notes.zip")
        assertTrue(zip.exists())

        val extract = open { FileWorkActivity.launchExtract(it, item(zip)) }
        extract.findViewById<android.view.View>(R.id.fileActionOkBtn).performClick()
        waitFor { extract.isFinishing }

        assertEquals("zip me", File(root, "notes/notes.txt").readText())
    }
}
