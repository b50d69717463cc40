/*
 * Queues a one-off background job after an app is removed, copying the uid, data string and scheme
 * from the given intent into the job's input data. Each new request replaces any pending one under
 * the same unique name. When it runs, the job injects its repositories and returns early if the
 * uninstall notification was shown too recently. Otherwise it rescans the trash categories,
 * resolves a display name for the uid and shows the notification. Any throwable becomes a failure
 * result.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import code.SuperCleanerApp
import code.data.TrashType.Type
import code.data.database.app.AppDBRepository
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.cleaner.FindTrashTask
import code.utils.Preferences
import code.utils.getCurrentTime
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.LocalNotificationManager.NotificationObject
import code.utils.tools.Tools
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OnUninstallAppNotificationWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    companion object : ITagImpl {

        fun enqueue(intent: Intent) {
            Tools.logDebug(TAG, "start()")

            // A missing EXTRA_UID is stored as -1, which runWork treats as having no uid and
            // answers with failure.
            val dataBuilder = Data.Builder()
                .putInt(
                    key = "KEY_UID",
                    value = intent.getIntExtra(Intent.EXTRA_UID, -1)
                )
                .putString(
                    key = "KEY_DATA_STRING",
                    value = intent.dataString
                )
                .putString(
                    key = "KEY_SCHEME",
                    value = intent.scheme
                )
                .build()

            val mainWorker = OneTimeWorkRequest.Builder(
                OnUninstallAppNotificationWorker::class.java
            )
                .addTag(TAG)
                .setInputData(dataBuilder)
                .build()

            val dailyWorkRequest = WorkManager.getInstance()
            // REPLACE cancels a still-pending job with this name, so several quick uninstalls
            // leave only the last intent's job.
            dailyWorkRequest
                .beginUniqueWork(
                    "OnUninstallAppNotificationWorker",
                    ExistingWorkPolicy.REPLACE,
                    mainWorker
                )
                .enqueue()
        }
    }

    /**
     * These repositories stay unset until runWork calls the app component, so nothing may touch
     * them before that injection.
     */
    @Inject
    lateinit var appRepository: AppDBRepository

    @Inject
    lateinit var fileRepository: FileDBRepository

    @Inject
    lateinit var clearedCacheAppDBRepository: ClearedCacheAppDBRepository

    @Inject
    lateinit var clearedTrashAppDBRepository: ClearedTrashAppDBRepository

    private fun showNotification(
        appName: String
    ) {
        LocalNotificationManager.showAfterUninstallAppNotification(
            context = context,
            appName = appName
        )
    }

    @SuppressLint("CheckResult")
    fun runWork() : Result {
        Tools.logError(TAG, "doWork()")
        return try {
            SuperCleanerApp.appComponent.injectOnUninstallAppNotificationWorker(this@OnUninstallAppNotificationWorker)

            // Skip while the notification was shown too recently
            val timeDelay =
                if (NotificationObject.AFTER_UNINSTALL_APP.isEnable())
                    // When the notification is enabled, the gap is a fixed 3600000 ms (one hour).
                    // Otherwise the stored interval applies. For example, if it was shown 30
                    // minutes ago while enabled, 1800000 < 3600000 and the job returns success
                    // without scanning.
                    3600000L
                else
                    Preferences.getNotificationInterval()
            if ((getCurrentTime() - NotificationObject.AFTER_UNINSTALL_APP.lastTimeShowed) < timeDelay) {
                return Result.success()
            }

            val uid = inputData.getInt(
                key = "KEY_UID",
                defaultValue = -1
            )
            val dataString = inputData.getString(
                key = "KEY_DATA_STRING"
            )
            val scheme = inputData.getString(
                key = "KEY_SCHEME"
            )

            val typesArray = listOf(
                Type.CACHE,
                Type.HIDDEN_CACHE,
                Type.DUPLICATE_FILES,
                Type.APP_DATA,
                Type.LARGEST_FILES,
                Type.SCREENSHOTS,
                Type.DOWNLOADS,
                Type.CLEAR_APK_FILES,
                Type.UNUSED_APPS
            )

            // The scan runs before the uid check, so the trash data is refreshed even when the job
            // ends in failure.
            FindTrashTask.scanTrash(
                false,
                typesArray,
                fileRepository,
                clearedCacheAppDBRepository,
                clearedTrashAppDBRepository,
                null
            )

            // A missing uid, or a zero total from getTotalPreferenceSize, skips the notification
            // and falls through to failure.
            if (uid != -1 &&
                Tools.getTotalPreferenceSize() > 0) {
                // Fallback order for the package name: the name the package manager gives for the
                // uid, then the data string after ':', then the scheme before ':'.
                val packageName = context.packageManager.getNameForUid(uid) ?:
                    dataString?.substringAfter(":") ?:
                    scheme?.substringBefore(":")
                // Loads every stored app and keeps the name of the first one whose package name
                // matches. If none matches, or the package name is null, this gives null.
                val appName = appRepository.getAll()
                    .firstOrNull { it.packageName == packageName }?.name
                // The stored app name wins over the raw package name. If both are null or empty,
                // nothing is shown but the result is still success.
                when {
                    appName.isNullOrEmpty().not() -> showNotification(appName = appName ?: "")
                    packageName.isNullOrEmpty().not() -> showNotification(appName = packageName ?: "")
                }
                return Result.success()
            }

            Result.failure()
        } catch (throwable: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! doWork()", throwable)
            Result.failure()
        }
    }

    /**
     * The blocking database and scan calls in runWork run on the IO dispatcher, not on the
     * worker's default context.
     */
    override suspend fun doWork() = withContext(Dispatchers.IO) { runWork() }
}
