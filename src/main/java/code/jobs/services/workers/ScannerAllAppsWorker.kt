/*
 * Scans the installed apps and syncs them into the app database, turning rows into update, delete
 * and add lists. start queues unique work that replaces any pending scan. startWithCallback queues
 * a plain request and watches its WorkInfo through LiveData tied to a lifecycle owner. In the
 * worker, runWork injects the repository, stamps startTime and lists the apps. Without the
 * statistics permission it writes the list without sizes and fails. Otherwise it computes each
 * app's sizes, writes the changes and saves the scan time.
 */
package code.jobs.services.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import code.SuperCleanerApp
import code.data.database.app.AppDB
import code.data.database.app.AppDBRepository
import code.utils.Preferences
import code.utils.Res
import code.utils.permissions.PermissionType
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScannerAllAppsWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    companion object {

        val tag: String = ScannerAllAppsWorker::class.java.simpleName

        /**
         * A null WorkInfo is ignored. Only SUCCEEDED and FAILED reach the callback, so enqueued,
         * running and cancelled states produce no call. On success, hasUpdate defaults to false
         * when the output lacks KEY_HAS_UPDATE.
         */
        private fun deliverResult(
            callback: (Boolean, Boolean) -> Unit,
            workInfo: WorkInfo?
        ) = workInfo?.let {
            when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    val hasUpdate = workInfo.outputData.getBoolean(
                        key = "KEY_HAS_UPDATE",
                        defaultValue = false
                    )
                    callback(true, hasUpdate)
                }
                WorkInfo.State.FAILED -> {
                    callback(false, false)
                }
                else -> {}
            }
        }

        fun start() {
            Tools.logError(tag, "start()")
            val mainWorker = OneTimeWorkRequest.Builder(
                ScannerAllAppsWorker::class.java
            )
                .addTag(tag)
                .build()

            val workManager = WorkManager.getInstance(Res.getAppContext())
            workManager.enqueueUniqueWork(
                tag,
                ExistingWorkPolicy.REPLACE,
                mainWorker
            )
        }

        fun startWithCallback(
            owner: LifecycleOwner,
            callback: (isSuccess: Boolean, hasUpdate: Boolean) -> Unit
        ) {
            Tools.logError(tag, "start(callback)")
            val mainWorker = OneTimeWorkRequest.Builder(
                ScannerAllAppsWorker::class.java
            )
                .addTag(tag)
                .build()

            val workManager = WorkManager.getInstance(Res.getAppContext())
            // The observer is attached before enqueueing, so no state change is missed. It stops
            // when the owner's lifecycle ends.
            workManager.getWorkInfoByIdLiveData(mainWorker.id).observe(owner) {
                deliverResult(callback, it)
            }
            // This is a plain enqueue, not unique work, so it can run alongside a job started by
            // start().
            workManager
                .enqueue(mainWorker)
        }
    }

    @Inject
    lateinit var appRepository: AppDBRepository

    private val packageManager = context.packageManager

    /**
     * One timestamp per run stamps every dateAdded, dateDeleted and the saved last-scan time, so
     * all changes from a run share the same value.
     */
    private var startTime = 0L

    private fun updateAppDatabase(
        appList: List<AppDB>
    ) {
        val databaseList = appRepository.getAll()

        // Keyed by package name; if the scan lists a package twice, the later entry wins.
        val mapApp = appList
            .map { it.packageName to it }
            .toMap()
            .toMutableMap()
        val appToDelete = ArrayList<AppDB>()
        val appToUpdate = ArrayList<AppDB>()
        val appToAdd = ArrayList<AppDB>()
        databaseList
            .forEach { oldApp ->
                mapApp[oldApp.packageName]
                    ?.let { newApp ->
                        oldApp.getIfNeedToUpdate(newApp)?.let { app ->
                            appToUpdate += app
                        }
                        // remove gives null only when an earlier database row with the same
                        // package name already took the entry. For example, with two stored rows
                        // for "a", the first is matched and the second is marked deleted.
                        mapApp
                            .remove(oldApp.packageName)
                            ?: let {
                                oldApp.dateDeleted = startTime
                                appToDelete += oldApp
                            }
                    } ?: run {
                        oldApp.dateDeleted = startTime
                        appToDelete += oldApp
                    }
            }
        // With an empty database, every scanned app gets a dateAdded of 1 instead of startTime.
        val needToNotify =
            databaseList.isEmpty()
        // Entries still in the map had no matching stored row, so they are all new.
        mapApp.forEach {
            it.value.dateAdded =
                if (needToNotify)
                    1
                else startTime
            appToAdd += it.value
        }
        appRepository.makeAllChanges(
            deleted = appToDelete,
            forUpdate = appToUpdate,
            newList = appToAdd
        )
        // The reloaded list is discarded.
        appRepository.getAll()
    }

    @SuppressLint("CheckResult")
    fun runWork() : Result {
        Tools.logError(tag, "START doWork()")
        return try {
            SuperCleanerApp.appComponent.injectScannerAllAppsWorker(this@ScannerAllAppsWorker)

            startTime = System.currentTimeMillis()

            val appList = StorageTools.getAllApps(packageManager)

            // Even without the permission, the app list is written to the database, but sizes are
            // not computed and the last-scan time is not saved.
            if (!PermissionType.STATISTICS.isGranted(context)) {
                Tools.logError(tag, "No permission to usage stats!\nWork stopped!")
                updateAppDatabase(appList)
                return Result.failure()
            }
            appList.forEach { it.calculateSizes(context) }
            updateAppDatabase(appList)
            Preferences.setLastTimeScanAllApps(startTime)
            Tools.logError(tag, "FINISH doWork()")
            Result.success()
        } catch (throwable: Throwable) {
            Tools.logErrorWithThrowable(tag, "ERROR!!! doWork()", throwable)
            Result.failure()
        }
    }

    override suspend fun doWork() = withContext(Dispatchers.IO) { runWork() }
}
