/*
 * Runs the files-to-PC flow end to end under Robolectric. It fakes shared storage with all-files
 * access, opens the manager section, clicks the row that starts FilesPCActivity and presses its
 * start button. It then builds WebServerService from the intent that button started. While the
 * service runs, real HTTP requests over loopback port 7777 list, rename and download through the
 * JSON handler, then fetch the HTML page and post a multipart upload. The service controller is
 * kept in a field so tearDown can destroy it after every test.
 */
package code.jobs.other.filesTransferOnPC

import android.app.AppOpsManager
import android.content.Context
import android.os.Environment
import android.os.Process
import android.view.View
import code.AppRun
import code.jobs.services.WebServerService
import code.ui.main_section_manager._self.SectionManagerFragment
import code.ui.main_section_manager.filesTransferOnPC.FilesPCActivity
import code.ui.main_section_manager.item.MultimediaFragment
import com.belreren.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The computer's browser works on the phone's files through the server the "files to PC" row starts */
@RunWith(RobolectricTestRunner::class)
class WebServerTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<WebServerService>? = null

    @After
    fun tearDown() {
        // Null when the test failed before the service was built; the ?. then skips the destroy.
        service?.destroy()
    }

    /**
     * Sends the JSON body to the handler and returns the whole response as text. For an HTTP error
     * status, HttpURLConnection throws on reading inputStream, so a failed request fails the test
     * instead of returning error text.
     */
    private fun post(json: String): String {
        val c = URL("http://127.0.0.1:7777/bridges/php/handler.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    /** A file sent from the page's upload form, as a browser posts it (the page encodes the destination). */
    private fun upload(destination: String, name: String, text: String): String {
        val c = URL("http://127.0.0.1:7777/bridges/php/handler.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ")
        // The boundary must match the XyZ in the header, and the body ends with --XyZ--. The
        // destination is URL-encoded the way the page sends it, so "/a b" travels as "%2Fa+b".
        val body = "--XyZ\r\nContent-Disposition: form-data; name=\"destination\"\r\n\r\n${URLEncoder.encode(destination, "UTF-8")}\r\n" +
            "--XyZ\r\nContent-Disposition: form-data; name=\"file-0\"; filename=\"$name\"\r\nContent-Type: text/plain\r\n\r\n$text\r\n--XyZ--\r\n"
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    fun filesToPcRow_startsTheServer_whichListsTheStorage_renamesAFile_andServesIt() {
        // Fakes a mounted shared storage and grants the all-files-access app op, so the app treats
        // the storage as readable and writable.
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        File(root, "notes.txt").writeText("hello")
        // The server shows the storage root under this label, so every path sent below starts with
        // "/" plus it.
        val internal = app.getString(R.string.text_internal_memory)

        val main = AppRun.startMain()
        val section = AppRun.openSection(main, R.id.rlSectionManagerNav) as SectionManagerFragment
        (section.childFragmentManager.findFragmentById(R.id.flManagerContainer) as MultimediaFragment).onItemClick(null, 6)
        AppRun.idle(2)
        // Robolectric only records the intent the main activity started, so the test builds
        // FilesPCActivity from it by hand.
        val screen = Robolectric.buildActivity(FilesPCActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.btnStartStop).performClick()
        // The same holds for the service: its recorded start intent is built, created and given
        // one start command, which brings the server up.
        service = Robolectric.buildService(WebServerService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertTrue(WebServerService.isRunning())

        // Listing "/" must name the internal-storage root.
        assertTrue(post("""{"action":"list","path":"/"}""").contains("\"name\":\"$internal\""))

        val renamed = post("""{"action":"rename","item":"/$internal/notes.txt","newItemPath":"/$internal/renamed.txt"}""")
        // The handler's success reply is compared as exact text, so any change in its JSON shape
        // breaks this line.
        assertEquals("""{"result":{"success":true}}""", renamed)
        // The rename acts on the real file under the storage root, not on a copy.
        assertFalse(File(root, "notes.txt").exists())

        // The path goes into the query string, so it is encoded; the download must still return
        // the "hello" written before the rename.
        val path = URLEncoder.encode("/$internal/renamed.txt", "UTF-8")
        val download = URL("http://127.0.0.1:7777/bridges/php/handler.php?action=download&path=$path").openConnection() as HttpURLConnection
        assertEquals("hello", download.inputStream.bufferedReader().use { it.readText() })

        // The browser's page, whose list, download and upload are the requests above and below
        val page = URL("http://127.0.0.1:7777/").openConnection() as HttpURLConnection
        // The Accept header asks for the page rather than an API reply. The page must point at the
        // same handler URL the other requests use.
        page.setRequestProperty("Accept", "text/html")
        assertTrue(page.inputStream.bufferedReader().use { it.readText() }.contains("bridges/php/handler.php"))
        // The upload targets the root, and the file appears there under its form filename, space
        // included.
        assertEquals("""{"result":{"success":true}}""", upload("/$internal", "from pc.txt", "sent"))
        assertEquals("sent", File(root, "from pc.txt").readText())
    }
}
