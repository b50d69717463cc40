package code.jobs.other.filesTransferOnPC

import android.os.Environment
import code.SuperCleanerApp
import com.belreren.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The computer's browser works on the phone's files through the transfer server */
@RunWith(RobolectricTestRunner::class)
class WebServerTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp
    private var server: WebServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun post(json: String): String {
        val c = URL("http://127.0.0.1:7777/bridges/php/handler.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    fun listsTheStorageRoot_renamesAFile_andServesItForDownload() {
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        File(root, "notes.txt").writeText("hello")
        val internal = app.getString(R.string.text_internal_memory)
        server = WebServer(app)

        assertTrue(post("""{"action":"list","path":"/"}""").contains("\"name\":\"$internal\""))

        val renamed = post("""{"action":"rename","item":"/$internal/notes.txt","newItemPath":"/$internal/renamed.txt"}""")
        assertEquals("""{"result":{"success":true}}""", renamed)
        assertFalse(File(root, "notes.txt").exists())

        val path = URLEncoder.encode("/$internal/renamed.txt", "UTF-8")
        val download = URL("http://127.0.0.1:7777/bridges/php/handler.php?action=download&path=$path").openConnection() as HttpURLConnection
        assertEquals("hello", download.inputStream.bufferedReader().use { it.readText() })
    }
}
