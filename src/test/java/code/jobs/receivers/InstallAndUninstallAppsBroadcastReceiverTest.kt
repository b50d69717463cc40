/*
 * Sends package broadcasts to the receiver the app registers at start and follows the work it
 * enqueues. The install test copies the app's own APK into Downloads. An update broadcast must
 * enqueue no work, and a fresh install must run the install worker and post its notification. The
 * uninstall test first has the apps scan record a fake package, then deletes it and its uid name.
 * The removal broadcast must then post a notification whose text names the app by its recorded
 * label.
 */
package code.jobs.receivers

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Process
import androidx.work.WorkInfo
import androidx.work.WorkManager
import code.AppRun
import code.SuperCleanerApp
import code.jobs.services.workers.ScannerAllAppsWorker
import code.utils.managers.LocalNotificationManager.NotificationObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.Properties

/**
 * Package broadcasts reach the receiver the app registers at start; WorkManager runs the worker it
 * hands them to, which tells of the installed app's APK left in Downloads, or of the trash an
 * uninstalled app left
 */
@RunWith(RobolectricTestRunner::class)
class InstallAndUninstallAppsBroadcastReceiverTest {

    private val app get() = RuntimeEnvironment.getApplication() as SuperCleanerApp
    /**
     * A getter, so each use asks the current application for the manager.
     */
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * All runs recorded under one unique work name; empty when none was ever enqueued.
     */
    private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /**
     * Waits up to about 20 s (400 polls of 50 ms plus an idle) and never fails itself.
     */
    private fun waitFor(what: () -> Boolean) = repeat(400) { if (!what()) { Thread.sleep(50); AppRun.idle(0) } }

    /**
     * Fakes shared storage with all-files access and returns its root; both tests call it before
     * writing files.
     */
    private fun storage(): File {
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        return Environment.getExternalStorageDirectory()
    }

    @Test
    fun installOfAnAppWhoseApkIsInDownloads_postsTheApkNotification_updateDoesNot() {
        // an APK on the storage: this build's own (package com.belreren), as aapt made it
        val apk = Properties().apply { load(ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")) }
                .getProperty("android_resource_apk")
        storage()
        // Puts the APK into the public Downloads folder under a new name; only the file's place
        // and contents matter.
        File(apk).copyTo(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cleaner.apk"))
        // Lets the app finish starting, so its package receiver is registered before the
        // broadcasts.
        AppRun.idle(0)

        // EXTRA_REPLACING marks an update. A fixed 300 ms wait then shows that no install work was
        // enqueued.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.belreren")).putExtra(Intent.EXTRA_REPLACING, true))
        Thread.sleep(300)
        assertTrue(work("OnInstallAppNotificationWorker").isEmpty())

        // The same broadcast without the extra is a fresh install.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.belreren")))
        waitFor { work("OnInstallAppNotificationWorker").firstOrNull()?.state?.isFinished == true }

        // single() also proves the install was handled by exactly one run.
        assertEquals(WorkInfo.State.SUCCEEDED, work("OnInstallAppNotificationWorker").single().state)
        assertNotNull(shadowOf(nm).getNotification(NotificationObject.AFTER_INSTALL_APP.id))
    }

    @Test
    fun uninstall_postsTheTrashNotificationNamingTheApp() {
        // Trash on storage that the uninstall notification can report.
        File(storage(), "SHAREit/.caches").apply { mkdirs() }.resolve("part1.tmp").writeBytes(ByteArray(3_000))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            // The uid is the one the removal broadcast carries later.
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game"; nonLocalizedLabel = "Game"; uid = 10_123 }
        })
        // the apps scan the app runs on open has listed it
        AppRun.idle(0)
        // Runs already present, including the one from start-up, are excluded, so the wait targets
        // the scan started next.
        val earlier = work(ScannerAllAppsWorker.tag).map { it.id }
        ScannerAllAppsWorker.start()
        waitFor { work(ScannerAllAppsWorker.tag).any { it.id !in earlier && it.state.isFinished } }
        // Removed only after the scan, so the package manager no longer knows the app when the
        // broadcast arrives.
        shadowOf(app.packageManager).deletePackage("com.example.game")
        // its uid goes with it
        shadowOf(app.packageManager).setNameForUid(10_123, null)

        // The uid travels as an extra next to the package URI, as the system sends it.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.game")).putExtra(Intent.EXTRA_UID, 10_123))
        waitFor { work("OnUninstallAppNotificationWorker").firstOrNull()?.state?.isFinished == true }

        assertEquals(WorkInfo.State.SUCCEEDED, work("OnUninstallAppNotificationWorker").single().state)
        // The notification's body text, read from the android.text extra; null if nothing was
        // posted.
        val text = shadowOf(nm).getNotification(NotificationObject.AFTER_UNINSTALL_APP.id)?.extras?.getCharSequence("android.text")?.toString()
        // The expected text is the app's own format string filled with "Game", the label set at
        // install.
        assertEquals(app.getString(com.belreren.R.string.notification_app_uninstalled_text, "Game"), text)
    }
}
