/*
 * Offers a notification when a newly installed package matches an APK file left on storage.
 * enqueue() copies the install intent's UID, data string and scheme into WorkManager input data
 * under a unique name with REPLACE, so a newer install replaces a still-pending one. doWork runs
 * on the IO dispatcher and takes the package name from the data string. findInstalledApk then
 * scans three storage directories for an archive that declares that package.
 */
package code.jobs.services.workers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Data
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OnInstallAppNotificationWorker(val context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO){
            try {
                val uid = inputData.getInt("KEY_UID", -1)
                val s = inputData.getString("KEY_DATA_STRING")
                // substringAfter keeps everything after the first colon, so
                // "package:com.example.app" gives "com.example.app"; a string with no colon is
                // used whole, and a missing string fails the work.
                val packageName = s?.substringAfter(":") ?: run {
                    Tools.logError(TAG, "Package name not found in intent data")
                    return@withContext Result.failure()
                }

                val comparingApk = findInstalledApk(packageName)
                if (comparingApk != null) {
                    LocalNotificationManager.showApkFileNotification(
                        context,
                        packageName
                    )
                } else {
                    Tools.logWarning(TAG, "No relevant APK found for package: $packageName")
                }
            } catch (e: Exception) {
                // Only exceptions are caught here, and each one is logged and turned into failure.
                Tools.logCrash(TAG, "Failed to process installation", e)
                return@withContext Result.failure()
            }

            return@withContext Result.success()
        }
    }

    private fun findInstalledApk(packageName: String): File? {
        // Any of these directories may be null, and null ones are skipped by the ?.let below.
        val directories = listOf(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            context.getExternalFilesDir(null),
            context.getExternalCacheDir()
        )

        for (directory in directories) {
            directory?.let {
                try {
                    // walk() descends recursively, and the extension test ignores case and accepts
                    // any extension ending in apk. The return inside forEach leaves
                    // findInstalledApk at the first matching file.
                    it.walk()
                        .filter { it.extension.endsWith("apk", true) }
                        .forEach { file ->
                            val apkPackageInfo = context.getPackageManager()
                                .getPackageArchiveInfo(file.absolutePath, PackageManager.GET_META_DATA)
                            if (apkPackageInfo?.packageName == packageName) {
                                return file
                            }
                        }
                } catch (e: Exception) {
                    // An error in one directory is logged, and the search continues with the next
                    // directory.
                    Tools.logErrorWithThrowable(TAG, "Error searching directory ${it.absolutePath}", e)
                }
            }
        }
        return null
    }

    companion object Static : ITagImpl {
        fun enqueue(intent: Intent){
            Tools.logDebug(TAG,"start()")
            val inputData =
                Data.Builder().putInt("KEY_UID", intent.getIntExtra(Intent.EXTRA_UID, -1))
                    .putString("KEY_DATA_STRING", intent.getDataString())
                    .putString("KEY_SCHEME", intent.getScheme()).build()
            WorkManager.getInstance(Res.context).enqueueUniqueWork(
                "OnInstallAppNotificationWorker", ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<OnInstallAppNotificationWorker>().addTag(TAG).setInputData(inputData).build()
            )
        }
    }
}
