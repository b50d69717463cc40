package code.ui.main_section_clear_memory

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LiveData
import code.AppRun
import code.ui.main.MainActivity
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.utils.Preferences
import code.utils.Res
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
import java.io.File

/** Section 21 scans the storage once access is granted, shows the size of the junk it found, and its Clean frees it */
@RunWith(RobolectricTestRunner::class)
class SectionCleanerMemoryTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun grantStorage() {
        releasePostLeftByAnEarlierTest(Preferences.liveData)
        ShadowEnvironment.addExternalDir("emulated/0")
        // all-files access granted
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    /**
     * The sizes reach the screen through a LiveData that lives as long as the JVM. A postValue whose
     * main-looper message an earlier test's end dropped keeps it pending, and LiveData then never
     * schedules another post: deliver that pending value, as the dropped message would have.
     */
    private fun releasePostLeftByAnEarlierTest(data: LiveData<*>) {
        fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
        if (field("mPendingData").get(data) !== field("NOT_SET").get(null)) (field("mPostValueRunnable").get(data) as Runnable).run()
    }

    /**
     * A file of [size] bytes in [folder] of the shared storage. Each test takes another app's folders:
     * a cleaned app's trash stays hidden for a while, and the app's database outlives a test.
     */
    private fun cacheFile(folder: String, size: Int): File =
            File(Environment.getExternalStorageDirectory(), folder).apply { mkdirs() }.resolve("part.tmp").apply { writeBytes(ByteArray(size)) }

    /** Scans run on the app's executors: give them real time, then let the main looper deliver */
    private fun waitFor(what: () -> Boolean) = repeat(300) { if (!what()) { Thread.sleep(100); AppRun.idle(1) } }

    private fun openSection(): MainActivity = AppRun.startMain().also { AppRun.openSection(it, R.id.rlSectionClearMemoryNav) }

    @Test
    fun showsTheSizeOfTheCacheFilesOnStorage() {
        // a cleaner app's cache folder on the shared storage
        cacheFile("CLEANit/.caches", 8_000)
        val main = openSection()
        val expected = Res.formatFileSize(8_000L)
        val shown = { main.findViewById<AppCompatTextView>(R.id.tvCleanSize)?.text?.toString() }
        waitFor { shown() == expected }

        assertEquals(expected, shown())
    }

    @Test
    fun cleanDeletesTheCacheFilesAndReportsTheFreedSize() {
        // a file-sharing app's cache folders on the shared storage
        val part = cacheFile("SHAREit/.caches", 3_000)
        val clip = cacheFile("SHAREit/download/videos/.caches", 5_000)
        val main = openSection()
        main.findViewById<View>(R.id.btnClear).performClick()
        var started: Intent? = null
        waitFor { started = started ?: shadowOf(main).nextStartedActivity; started != null }
        assertEquals(CleanerMemoryDetailActivity::class.java.name, started?.component?.className)

        val detail = Robolectric.buildActivity(CleanerMemoryDetailActivity::class.java, started).setup().get()
        val clean = detail.findViewById<Button>(R.id.btnClean)
        waitFor { clean.text.contains(Res.formatFileSize(8_000L)) }
        assertTrue("the clean button", clean.width > 0 && clean.height > 0)
        clean.performClick()
        val freed = { detail.findViewById<AppCompatTextView>(R.id.tvDoneProgress).text.toString() }
        waitFor { freed() == Res.formatFileSize2(8_000L) }

        assertEquals(Res.formatFileSize2(8_000L), freed())
        assertTrue(detail.findViewById<View>(R.id.tvDoneProgress).width > 0)
        assertFalse(part.exists() || clip.exists())
    }

    @Test
    fun analysingBarFillsInSecondsWhateverTheJunkSize() {
        // the last scan found 300 MB of junk
        Preferences.setMemorySizeClearApks(300_000_000L)
        val opened = SystemClock.uptimeMillis()
        val detail = Robolectric.buildActivity(CleanerMemoryDetailActivity::class.java,
                Intent(app, CleanerMemoryDetailActivity::class.java)).setup().get()

        // the looper plays the bar's animation through, moving the clock as it goes
        assertEquals(100, detail.findViewById<ProgressBar>(R.id.pBar).progress)
        assertTrue(SystemClock.uptimeMillis() - opened < 10_000)
    }
}
