package code.jobs.receivers

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.WorkManager
import code.SuperCleanerApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Package broadcasts reach the receiver the app registers at start, which hands the work to WorkManager */
@RunWith(RobolectricTestRunner::class)
class InstallAndUninstallAppsBroadcastReceiverTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp

    private fun uniqueWork(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    @Test
    fun installEnqueuesTheApkCheck_updateDoesNot() {
        // an update: no new install
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(uniqueWork("OnInstallAppNotificationWorker").isEmpty())

        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, uniqueWork("OnInstallAppNotificationWorker").size)
    }
}
