/*
 * Drives the memory-clearing section. It shows a free-storage summary, keeps the displayed
 * clearable size and the suggested next action in sync through LiveData, and opens the memory
 * detail screen only when storage access is granted. `onCreate2` refreshes data first, which may
 * start a permission request. It then attaches the observers, but only if the view supplies a
 * lifecycle owner, and finally starts the next-action lookup. Permission outcomes arrive either
 * through `onActivityResult` or through the permission manager callbacks, and each ends in
 * `onStateReady` or `showPermissionDenied`. `startScan` runs the trash search, and its result
 * decides whether the clear button is visible.
 */
package code.ui.main_section_clear_memory._self

import android.content.Intent

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import code.data.TrueAction
import code.jobs.task.cleaner.FindTrashTask
import code.jobs.task.manager.FindNextActionTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenterSupportRatingDialog
import code.ui.main_section_clear_memory.memory_detail.CleanerMemoryDetailActivity
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.managers.StatisticManager
import code.utils.permissions.IPermissionLogicCode
import code.utils.permissions.Permission
import code.utils.permissions.PermissionManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import code.utils.tools.Tools

import com.belreren.R

import io.reactivex.disposables.Disposable

class SectionCleanerMemoryPresenter(
        override val api: Api,
        private val findTrashTask: FindTrashTask,
        private var findNextAction: FindNextActionTask
) : BasePresenterSupportRatingDialog<SectionCleanerMemoryContract.View>(), SectionCleanerMemoryContract.Presenter {

    override val TAG: String = SectionCleanerMemoryPresenter::class.java.simpleName

    private var subscription: Disposable? = null

    /**
     * Reads the current stored value, falling back to 0 before anything has been stored, so
     * `updateCleanButton` keeps the button hidden until a positive size exists.
     */
    override val memorySize: Long
        get() {
            return Preferences.totalSizeMemoryForClear.value ?: 0L
        }

    /**
     * `refreshData` runs before the observers are attached. The next-action task is executed even
     * without a lifecycle owner, but in that case its result is never observed here.
     */
    override fun onCreate2() {
        super.onCreate2()
        refreshData()

        view?.getLifecycleOwner()?.let {
            setup(it)
            // Null statuses are ignored, so the view only ever receives a real action.
            findNextAction.getStatusLiveData().observe(it, Observer { nextAction ->
                nextAction?.let { showNextAction(it) }
            })
        }

        findNextAction.execute(TrueAction.Companion.Type.CLEAR_MEMORY)
    }

    /**
     * Returns true only for the storage-settings request code, so `onActivityResult` stops there
     * and skips the base handling. On denial it also sets the media-scanner flag in Preferences
     * before showing the denied state.
     */
    fun handlePermissionResult(requestCode: Int): Boolean {
        if (ActivityRequestCode.PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_SETTINGS.code == requestCode) {
            if (PermissionType.STORAGE.isGranted(view?.context)) {
                view?.onStateReady()
            } else {
                Preferences.setShouldUseMediaScanner(true)
                view?.showPermissionDenied()
            }
            return true
        }
        return false
    }

    /**
     * The percentage is free divided by total, times 100. For example, 32 GB free of 128 GB gives
     * 25.0. The format uses the default locale, so the decimal separator can differ between
     * devices.
     */
    override fun getScanSummaryText(): String {
        val freeMemorySize = Tools.Static.getFreeStorageBytes()
        val total = Tools.Static.getTotalStorageBytes()
        val percent: Double = (freeMemorySize / total.toDouble() * 100)
        return Res.getStringFormatted(R.string.text_free_memory, Res.formatFileSize(freeMemorySize), String.format("%.1f", percent))
    }

    /**
     * Click listeners
     */

    override fun onClearClick() {
        Tools.logDebug(TAG, "clickClean()")
        PhUtils.logEvent("files_scanner_scan")
        // Only the storage permission is checked. When it is missing, the request is started
        // instead, and a later grant calls `onStateReady` rather than opening the detail screen.
        checkStoragePermissionThen { openMemoryDetail() }
    }

    /**
     * End click listeners
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Permission results are consumed before the base class sees the request code.
        if (handlePermissionResult(requestCode)) return
        super.onActivityResult(requestCode, resultCode, data)
        if (ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code == requestCode) {
            view?.onStateReady()
        }
        if (ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code == requestCode) {
            view?.onStateReady()
        }
    }

    /**
     * The scan task is cancelled before the base teardown, so its callbacks stop reaching a view
     * that is being destroyed.
     */
    override fun onDestroy() {
        findTrashTask.cancel()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        if (subscription != null && subscription?.isDisposed == false) {
            subscription?.dispose()
            subscription = null
        }
    }

    private fun checkStoragePermissionThen(action: () -> Unit) {
        if (PermissionType.STORAGE.isGranted(view?.context)) {
            action()
        } else {
            startingPermissions()
        }

    }

    private fun openMemoryDetail() {
        StatisticManager.trackAdAction(this, StatisticManager.AdActionType.OPEN_MEMORY)
        view?.baseFragment?.let { CleanerMemoryDetailActivity.open(it) }
        sendCustomAnalytics(
                LogBody(
                        type = Type.OPEN_ACTIVITY,
                        screenName = ScreenName.CLEANER_MEMORY,
                        category = Category.MEMORY,
                        label = Label1.OPEN,
                        log = "recommended size = " + Preferences.totalSizeMemoryForClear.value.toString()
                ),
                true
        )
    }

    /**
     * The lambda given to `startRequest` calls this method again, which rebuilds the permission
     * list so that only still-missing permissions are requested on a retry. The grant and deny
     * outcomes route to the two private handlers below.
     */
    private fun startingPermissions() {
        Tools.logDebug(TAG, "startingPermissions()")
        permissionManager
                ?.startRequest(ActivityRequestCode.MAIN_ACTIVITY, PermissionRequestLogic.CLEAN_SELF_STARTING_PERMISSION_REQUEST_LOGIC_CODE) { startingPermissions() }
                ?.withPermissions(*buildStartingPermissions())
                ?.requestPermissions({ this.onPermissionsGranted() }, { this.onPermissionsDenied() })
    }

    /**
     * `filterNotGranted` removes permissions the app context already holds. If all three are
     * already held, the array is empty. Each permission carries its own reason string for display.
     */
    private fun buildStartingPermissions(): Array<Permission> {
        return PermissionManager.filterNotGranted(Res.getAppContext(), *arrayOf(
                PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(Res.getString(R.string.start_activity_from_background_permission_reason)),
                PermissionType.STORAGE.makePermission(Res.getString(R.string.storage_for_clear_permission_reason)),
                PermissionType.ANDROID_DATA_STORAGE.makePermission(Res.getString(R.string.text_get_permissions_folder_android_data_for_clean_dialog_message))
        ))
    }

    private fun onPermissionsGranted() {
        view?.onStateReady()
    }

    private fun onPermissionsDenied() {
        view?.showPermissionDenied()
    }

    /**
     * If any of the four visit flags is set, only the tutorial receiver is registered and no
     * permissions are requested. Otherwise, a view that reports its own permission request logic
     * stops here. Any other case starts the permission request.
     */
    override fun refreshData() {
        if (Preferences.wasVisitTrash()
                || Preferences.wasVisitTrash2()
                || Preferences.wasVisitRubbish()
                || Preferences.wasVisitInstalls()) {
            view?.registerTutorialReceiver()
        } else if (view is IPermissionLogicCode && (view as IPermissionLogicCode).hasPermissionRequestLogic()) {
            return
        } else {
            startingPermissions()
        }
    }

    private fun showNextAction(nextAction: TrueAction) {
        view?.updateNextAction(nextAction)
    }

    /**
     * FindTrashTask
     */
    override fun startScan() {
        Tools.logDebug(TAG, "startScanning()")

        // The task starts from `Pair(false, emptyList())`. Its success callback receives the found
        // list, and its error callback hides the button.
        findTrashTask.executeWithCallbacks(Pair(false, emptyList()),
                {
                    updateCleanButton(it)
                },
                {
                    onScanError(it)
                })
    }

    private fun updateCleanButton(it: ArrayList<*>?) {
        // All three conditions must hold. For example, 3 items found with a stored size of 0 still
        // hides the button, as does a null or empty list.
        view?.setClearButtonVisible(it != null && it.isNotEmpty() && memorySize > 0)
    }

    private fun onScanError(it: Throwable) {
        view?.setClearButtonVisible(false)
    }

    /**
     * The qualified super picks the contract interface's implementation of this method.
     */
    override fun sendCustomAnalytics(body: LogBody, needSendToMixPanel: Boolean) {
        super<SectionCleanerMemoryContract.Presenter>.sendCustomAnalytics(body, needSendToMixPanel)
    }

    /**
     * LiveData Observers
     */
    private fun setup(owner: LifecycleOwner) {
        // The observer is bound to the owner's lifecycle, so it stops on destroy and receives the
        // current value when it becomes active.
        Preferences.totalSizeMemoryForClear.observe(owner, Observer { updateTotalSizeMemory(it) })
    }

    /**
     * Null values are skipped. Each non-null size updates the displayed amount and refreshes the
     * control panel notification as a `CLEAR_MEMORY` requester.
     */
    private fun updateTotalSizeMemory(it: Long?) {
        this@SectionCleanerMemoryPresenter.let { presenter ->
            it?.let {
                presenter.let { presenter ->
                    Tools.logDebug(presenter.TAG, "CHANGE totalSizeMemoryForClearLiveData to " + it)
                    view?.showAdvancedCleanSize(it)
                    SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.CLEAR_MEMORY)
                }
            }
        }
    }

}
