/*
 * Drives the file manager screen end to end: it starts the main activity, opens the manager
 * section and walks its list fragments by tapping rows. Dropbox is served by a local
 * DropboxApiServer over a temporary folder, and OneDrive reads a plain temporary folder named
 * through a system property; both are set up once for the class. Each step replaces the fragment
 * in flManagerContainer, so the helpers take a function that looks up the current fragment again
 * and wait on the main looper until the new list has a view and rows. Downloads land in the public
 * Downloads folder and open with ACTION_VIEW, read back from the activity's started intents.
 */
package code.jobs.other.cloud

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.AppRun
import code.data.adapters.file.FileItemInfo
import code.jobs.other.cloud.dropBox.DropBoxHelper
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Preferences
import com.belreren.R
import com.dropbox.server.DropboxApiServer
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files

/** The file manager's cloud row lists, downloads and uploads the files of Dropbox (API stand-in) and OneDrive (folder store) */
@RunWith(RobolectricTestRunner::class)
class CloudTest {

    /**
     * Set up once for the class, so the system properties are in place before any test starts the
     * app.
     */
    companion object {
        /**
         * The temporary folder whose files the server exposes as the Dropbox account's files.
         */
        private val server = DropboxApiServer(Files.createTempDirectory("dropbox").toFile())
        private val oneDrive = Files.createTempDirectory("onedrive").toFile()

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 binds any free port; baseUrl then carries it.
            server.start(0)
            // Points the Dropbox helper at the local server instead of the public API.
            System.setProperty(DropBoxHelper.API_URL_PROPERTY, server.baseUrl)
            // The folder the OneDrive code lists and writes.
            System.setProperty("app.onedrive.store", oneDrive.path)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty(DropBoxHelper.API_URL_PROPERTY)
            // Cleared so tests in other classes don't see these settings.
            System.clearProperty("app.onedrive.store")
        }
    }

    /** Runs the main looper until [done] (80 looper seconds at most): loaders and the cloud calls run in the background. */
    private fun waitFor(done: () -> Boolean) {
        // Each round runs one looper second, then checks; the 50 ms sleep lets background threads
        // post. On timeout it returns quietly and the caller's assertion fails.
        repeat(80) {
            AppRun.idle(1)
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** The names the list [shown] holds, once it has any. */
    private fun names(shown: () -> MultimediaFragment): List<String> {
        fun current(): List<String> {
            // The adapter may not be attached yet, in which case the list counts as empty; only
            // FileItemInfo rows are kept as names.
            val adapter = shown().view?.findViewById<RecyclerView>(R.id.list)?.adapter as FlexibleAdapter<*>?
            return adapter?.currentItems.orEmpty().filterIsInstance<FileItemInfo>().map { it.model!!.file.name }
        }
        // An empty folder makes this wait out the whole timeout and return an empty list.
        waitFor { current().isNotEmpty() }
        return current()
    }

    /** Taps row [position] of the list [shown] and waits for the list it opens. */
    private fun tap(shown: () -> MultimediaFragment, position: Int) {
        // The fragment shown before the tap; the wait ends once a different instance sits in the
        // container with its view created.
        val before = shown()
        before.onItemClick(null, position)
        waitFor { shown() !== before && shown().view != null }
    }

    @Test
    fun dropbox_listsFolders_downloadsAFileTapped_andUploadsACopiedStorageFile() {
        // signed in to Dropbox earlier: the app keeps the token
        Preferences.setDropBoxAccessToken("token-of-the-account")
        // Dropbox is row 1 of the cloud list and its files live in the server's filesDir.
        browseDownloadAndUpload(1, server.filesDir)
    }

    @Test
    fun oneDrive_listsFolders_downloadsAFileTapped_andUploadsACopiedStorageFile() {
        // OneDrive is row 0 of the cloud list and needs no sign-in.
        browseDownloadAndUpload(0, oneDrive)
    }

    @Test
    fun oneDrive_aFileTappedWhoseNameTheDownloadsHold_opensTheNewCopy() {
        grantStorage()
        File(oneDrive, "notes.txt").writeText("n")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // The Downloads folder already holds a file of the same name, so the download must save a
        // separate copy and leave this one alone.
        File(downloads, "notes.txt").writeText("old")
        val main = AppRun.startMain()
        val section = AppRun.openSection(main, R.id.rlSectionManagerNav) as SectionManagerFragment
        fun shown() = section.childFragmentManager.findFragmentById(R.id.flManagerContainer) as MultimediaFragment
        // Row 5 opens the cloud list, then row 0 opens OneDrive's root.
        tap(::shown, 5)
        tap(::shown, 0)
        shown().onItemClick(null, names(::shown).indexOf("notes.txt"))

        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // The opened URI's last path segment is the name the new copy was saved under.
        val opened = shadowOf(main).nextStartedActivity.data!!.lastPathSegment!!
        assertEquals("n", File(downloads, opened).readText())
        // The older file in Downloads keeps its text.
        assertEquals("old", File(downloads, "notes.txt").readText())
    }

    /** The phone's storage with all-files access granted; returns its root. */
    private fun grantStorage(): File {
        val app = RuntimeEnvironment.getApplication()
        // Registers the emulated external directory so Environment reports storage as present.
        ShadowEnvironment.addExternalDir("emulated/0")
        // Grants all-files access through app ops for this app's uid and package.
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        return Environment.getExternalStorageDirectory().apply { mkdirs() }
    }

    @Test
    fun dropbox_sendsTheShareLinkOfAFile_toTheShareIntent() {
        // The same saved Dropbox sign-in as in the listing test.
        Preferences.setDropBoxAccessToken("token-of-the-account")
        grantStorage()
        File(server.filesDir, "notes.txt").writeText("n")
        val main = AppRun.startMain()
        val section = AppRun.openSection(main, R.id.rlSectionManagerNav) as SectionManagerFragment
        fun shown() = section.childFragmentManager.findFragmentById(R.id.flManagerContainer) as MultimediaFragment
        // Row 5 opens the cloud list, then row 1 opens Dropbox's root.
        tap(::shown, 5)
        tap(::shown, 1)
        // The long click selects the file that the action below works on.
        shown().onItemLongClick(names(::shown).indexOf("notes.txt"))
        section.onModelAction(2, null) // send

        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // The share is launched through a chooser whose EXTRA_INTENT holds the actual share
        // intent; its text is the file name, a colon, the server's share link and a newline.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("notes.txt: ${server.baseUrl}s/notes.txt\n", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** From the section's cloud row: the cloud at [row] of the cloud list, whose files lie in [store]. */
    private fun browseDownloadAndUpload(row: Int, store: File) {
        // Root of the phone's storage, where up.txt is written for the upload step.
        val root = grantStorage()
        // The cloud gets a folder with one file plus one file in its root, giving the two names
        // expected at the root.
        File(store, "Reports").mkdirs()
        File(store, "Reports/q1.txt").writeText("first quarter")
        File(store, "notes.txt").writeText("n")
        val local = File(root, "up.txt").apply { writeText("from the phone") }

        val main = AppRun.startMain()
        val section = AppRun.openSection(main, R.id.rlSectionManagerNav) as SectionManagerFragment
        fun shown() = section.childFragmentManager.findFragmentById(R.id.flManagerContainer) as MultimediaFragment
        fun tapRow(position: Int) = tap(::shown, position)

        tapRow(5) // cloud: OneDrive, Dropbox
        // The cloud list shows two rows, one per cloud.
        assertEquals(2, names(::shown).size)
        tapRow(row)
        // Sorted because the order in which the cloud returns entries isn't fixed.
        assertEquals(listOf("Reports", "notes.txt"), names(::shown).sorted())
        tapRow(names(::shown).indexOf("Reports"))
        assertEquals(listOf("q1.txt"), names(::shown))
        // The only file in Reports, at position 0.
        shown().onItemClick(null, 0)
        val downloaded = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "q1.txt")
        waitFor { downloaded.length() > 0 } // the download writes the file as it reads it
        assertEquals("first quarter", downloaded.readText())
        // then the app opens the file it saved
        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // The opened URI points at the saved file in the public Downloads folder.
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().endsWith("/Download/q1.txt"))

        // Copy a storage file into the cloud's root through the copy dialog's browser.
        val cloudList = shown()
        section.openFragment(13) // as the header's internal storage row asks
        waitFor { shown() !== cloudList && shown().view != null }
        // The storage list may fill before it includes up.txt, so this waits for that name.
        waitFor { "up.txt" in names(::shown) }
        val position = names(::shown).indexOf("up.txt")
        shown().onItemLongClick(position)
        // The action starts FileWorkActivity for a result; Robolectric doesn't launch it, so the
        // test builds it from the started intent.
        section.onModelAction(3, null)
        val copy = Robolectric.buildActivity(FileWorkActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        // Lets the activity add its browser fragment before the helpers look it up.
        AppRun.idle(1)
        // The dialog stacks one browser fragment per folder, and the last one added is the list on
        // screen.
        fun browser() = copy.supportFragmentManager.fragments.filterIsInstance<MultimediaFragment>().last()
        // In the browser, the cloud row is the last row, not row 5 as in the section.
        tap(::browser, names(::browser).size - 1) // cloud
        tap(::browser, row)
        // Waits until the chosen cloud's root has rows, so the OK button confirms that folder as
        // the target.
        names(::browser)
        copy.findViewById<View>(R.id.fileActionOkBtn).performClick()
        // The copy is done once the activity finishes.
        waitFor { copy.isFinishing }

        assertEquals("from the phone", File(store, "up.txt").readText())
        // Copying leaves the phone's file in place and unchanged.
        assertEquals("from the phone", local.readText())
    }
}
