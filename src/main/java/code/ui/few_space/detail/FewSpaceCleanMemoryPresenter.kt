/*
 * Presenter for a screen that scans storage for trash, lets the user choose what to remove, and
 * then cleans it in a fixed order. The order is unused apps first, removed one uninstall at a
 * time, then ordinary selected trash through a background task, then hidden cache through the
 * accessibility cache-clearing manager. Scan results are kept in trashItems, and every selection
 * query, size total and type summary reads from that list. Progress is held in the shared
 * cleaning-status LiveData from ClearTools: each stage writes to it, the accessibility callbacks
 * update it, and an observer registered in onCreate2 pushes it to the view and logs analytics once
 * it reports finished.
 */
package code.ui.few_space.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import code.data.ActionSaveData
import code.data.CleaningStatus
import code.data.FileItem
import code.data.FileType
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.database.app.ClearedCacheAppDB
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindTrashTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenterSupportRatingDialog
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.consts.TypeSelectedItemForClean
import code.utils.managers.LocalNotificationManager
import code.utils.permissions.IPermissionLogicCode
import code.utils.permissions.PermissionManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import code.utils.tools.ClearTools
import code.utils.tools.ExpandableItemsProcessor
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager
import com.belreren.clear_cache_accessibility_service.IClearCacheAccessibilityService

import io.reactivex.schedulers.Schedulers

import java.util.LinkedList
import java.util.Locale

/**
 * Also serves as the callback target of ClearCacheAccessibilityManager, which is why
 * getInstance(this) is passed this presenter. clearTrashTask and clearCacheAppsTask share a type
 * but are used separately: the first for the bulk clean, the second for the single-app clearCache.
 */
class FewSpaceCleanMemoryPresenter(
    private val clearTrashTask: ClearCacheAppsTask,
    private val findTrashTask: FindTrashTask,
    private var clearCacheAppsTask: ClearCacheAppsTask,
    private var clearedCacheAppDBRepository: ClearedCacheAppDBRepository,
    override val api: Api) : BasePresenterSupportRatingDialog<FewSpaceCleanMemoryContract.View>(),
        FewSpaceCleanMemoryContract.Presenter, IClearCacheAccessibilityService {

    /**
     * Size of the app whose uninstall is currently pending; 0 means nothing is waiting, so a
     * returning result with 0 reports no size.
     */
    private var pendingCleanedSize: Long = 0

    /**
     * Result of the last successful scan, cleared and refilled on each success; selection state
     * lives inside these items.
     */
    private val trashItems: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> = ArrayList()
    /**
     * Hidden-cache items selected while the accessibility permission is still being requested,
     * kept so they can be reverted if that request is refused.
     */
    private var selectedItems = arrayListOf<Any>()
    /**
     * Unused apps still to be uninstalled, consumed from the front one per activity round trip.
     */
    private val cleanQueue: LinkedList<ProcessInfo> = LinkedList()
    /**
     * Set by cleanTrash when the selection contains the system settings package, and read by the
     * status observer when cleaning finishes.
     */
    private var hasSettingsApps : Boolean = false

    /**
     * Requests storage access on start, passing itself as the retry callback; when permission is
     * already held, filterNotGranted yields nothing to ask for.
     */
    private fun startingPermissions() {
        Tools.logDebug(TAG, "statisticsPermissions()")
        permissionManager
            ?.startRequest(ActivityRequestCode.FEW_SPACE_ACTIVITY, PermissionRequestLogic.FEW_SPACE_STARTING_PERMISSION_REQUEST_LOGIC_CODE, callback = ::startingPermissions)
            ?.withPermissions(*PermissionManager.filterNotGranted(Res.getAppContext(),
                PermissionType.STORAGE.makePermission(Res.getString(R.string.storage_for_file_manager_permission_reason))))
            ?.requestPermissions({
                // On grant the view reloads, which leads back into findTrash to run the scan.
                view?.reloadData()
            }, {
                view?.finishWithResult()
            })
    }

    /**
     * Puts the view into a refreshing scan state before the asynchronous search; results arrive in
     * executeFindTrashSuccess or executeFindTrashError.
     */
    private fun executeFindTrash(typeList: List<TrashType.Type>) {
        view?.showScanningState()
        view?.setRefreshing(true)
        val cleaningStatus = CleaningStatus(typeWork = CleaningStatus.Companion.TypeWork.UNDEFINE,
                state = CleaningStatus.Companion.State.LOADING, loadPercent = 30)
        view?.setCleaningStatus(cleaningStatus)
        findTrashTask.executeWithCallbacks(Pair(true, typeList),
                {
                    executeFindTrashSuccess(it)
                },
                {
                    executeFindTrashError(it)
                })
    }

    /**
     * Replaces rather than appends, so a rescan never duplicates groups; the list is built for the
     * current screen orientation.
     */
    private fun executeFindTrashSuccess(trashList: ArrayList<TrashType>) {
        view?.showResultState()
        val analyticsScreen = Tools.getScreenOrientation()
        trashItems.clear()
        val trash = StorageTools.makeTrashList(trashList, analyticsScreen = analyticsScreen)
        trashItems.addAll(trash)
        view?.showTrashItems(trashItems)
    }

    /**
     * Only logs and shows the error; trashItems keeps whatever the previous scan left.
     */
    private fun executeFindTrashError(throwable: Throwable) {
        Tools.logError(TAG, "ERROR!!! findTrashTask.execute()", throwable)
        view?.showLoadError()
    }

    /**
     * Second cleaning stage, reached once the unused-app queue is empty; hidden cache and unused
     * apps are excluded because other stages handle them.
     */
    private fun cleanTrash() {
        val selectedInfoItems = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.WITHOUT_HIDDEN_CACHE, TypeSelectedItemForClean.WITHOUT_UNUSED_APPS),
                clearPreview = true)
        // With nothing ordinary selected, the flow skips straight to the hidden-cache stage so the
        // status still reaches FINISH.
        if (selectedInfoItems.isEmpty()) {
            cleanHiddenCache()
            return
        }
        // Settings-package entries are only flagged here; they still go to the task with the rest.
        val settingsList = selectedInfoItems.filter { it.appPackage == "com.android.settings" }
        hasSettingsApps = settingsList.isNotEmpty()
        clearTrashTask.executeWithCallbacks(selectedInfoItems,
                {
                    executeCleanUnselectedTrashSuccess()
                },
                {
                    executeCleanUnselectedTrashError(it)
                })
    }

    /**
     * Ordinary trash done, so the chain continues with hidden cache; on error the chain stops and
     * the view shows the error state.
     */
    private fun executeCleanUnselectedTrashSuccess() {
        cleanHiddenCache()
    }

    private fun executeCleanUnselectedTrashError(throwable: Throwable) {
        Tools.logError(TAG, "ERROR!!! clearTrashTask.execute()", throwable)
        view?.setViewState(FewSpaceCleanMemoryContract.getMemoryClearingErrorState())
    }

    /**
     * Last cleaning stage, and the only one that marks the status as finished when it has nothing
     * to do.
     */
    private fun cleanHiddenCache() {
        val selectedInfoItems = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ONLY_HIDDEN_CACHE),
                clearPreview = true)
        if (selectedInfoItems.isNotEmpty()) {
            // Counts already accumulated by earlier stages are handed to the manager so its
            // progress continues from them instead of restarting at zero.
            val cleanedSize = ClearTools.getCleaningStatusLiveData().value?.cleanedSize ?: 0L
            val realCleanedSize = ClearTools.getCleaningStatusLiveData().value?.realCleanedSize ?: 0L
            val totalInfoSize = ClearTools.getCleaningStatusLiveData().value?.totalSize ?: 0L
            // Apps are processed with a 1000 ms gap between them; completion comes back through
            // resetService and progress through showClearCacheProgress.
            ClearCacheAccessibilityManager
                    .getInstance(this)
                    .setDelayBetweenApps(1000)
                    .setCurrentStartingParams(cleanedSize, realCleanedSize, totalInfoSize)
                    .clearCache(selectedInfoItems)
        } else {
            // Nothing to clear via accessibility: marking FINISH here fires the observer that
            // reports the end of cleaning.
            val cleaningStatus = ClearTools.getCleaningStatusLiveData().value
            cleaningStatus?.let {
                it.state = CleaningStatus.Companion.State.FINISH
                ClearTools.getCleaningStatusLiveData().setValue(it)
            }
        }
    }

    /**
     * Routes returning activity results: a settings screen triggers a rescan and menu refresh, the
     * uninstall step of the unused-app queue resumes, and a copy screen's result opens the
     * returned file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code -> {
                view?.let {
                    findTrash(it.trashTypeList)
                    it.refreshOptionsMenu()
                }
            }

            // Continues the unused-app queue; this branch runs whatever the result code, so a
            // cancelled uninstall still moves on to the next app.
            requestCode == 12345 -> {
                // Zero means no size was recorded for this round, so nothing is reported.
                if (0L != pendingCleanedSize) {
                    ClearTools.sendStatusCleaning(pendingCleanedSize)
                    when (resultCode) {
                        // The expected size is always counted, but it is added to the real cleaned
                        // size only when the result is RESULT_OK.
                        Activity.RESULT_OK -> ClearTools.sendStatusRealCleaning(pendingCleanedSize)
                        Activity.RESULT_CANCELED -> Tools.logDebug(TAG, "-=RESULT_CANCELED=-")
                    }
                    // Reset so a second result with this code cannot count the same app twice.
                    pendingCleanedSize = 0
                }
                // Starts the next uninstall, or moves on to cleanTrash once the queue is empty.
                cleanUnusedAppsOperation()
            }

            // Rebuilds a FileItem from string extras; missing strings become empty, and a missing
            // type (default -1) means nothing is opened.
            requestCode == ActivityRequestCode.COPY_ACTIVITY.code && resultCode == Activity.RESULT_OK && data != null -> {
                val type = data.getIntExtra("FileItem.type", -1)
                if (-1 != type) {
                    val name = data.getStringExtra("FileItem.name") ?: ""
                    val path = data.getStringExtra("FileItem.path") ?: ""
                    val cloudData = data.getStringExtra("FileItem.cloudData") ?: ""
                    val appPackage = data.getStringExtra("FileItem.appPackage") ?: ""
                    val fileItem = FileItem(name = name, type = type, path = path, cloudData = cloudData, appPackage = appPackage)
                    openFile(fileItem)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Recomputes each group's state from its children and then refreshes the size shown on the
     * clean button.
     */
    override fun refreshSelection() {
        trashItems.forEach {
            ExpandableItemsProcessor.makeUpdate(it)
        }
        view?.updateCleanButton(getCleaningMemory())
    }

    /**
     * Reverts items that were recorded while waiting for the accessibility permission, then
     * empties the record and refreshes totals.
     */
    fun resetSelectedItems() {
        selectedItems.forEach {
            // Interior items are set back to unselected one by one, with a selection refresh after
            // each.
            if (it is InteriorItem) {
                it.selected = false
                it.updateView()
                refreshSelection()
            } else if (it is TrashExpandableItemInfo) {
                it.model?.let { model ->
                    model.selected = !model.selected
                    model.updateView()
                }
                it.subItems.forEach { subItem ->
                    subItem.model?.let { model ->
                        model.selected = false
                        model.updateView()
                    }
                }
            }
        }
        selectedItems.clear()
        refreshSelection()
    }

    /**
     * Same storage request as startingPermissions, but on grant it scans the given types directly;
     * refusal closes the screen with a result.
     */
    override fun findTrash(typeList: List<TrashType.Type>) {
        Tools.logDebug(TAG, "findTrash()")
        permissionManager
            ?.startRequest(ActivityRequestCode.FEW_SPACE_ACTIVITY, PermissionRequestLogic.FEW_SPACE_STARTING_PERMISSION_REQUEST_LOGIC_CODE, callback = ::startingPermissions)
            ?.withPermissions(*PermissionManager.filterNotGranted(Res.getAppContext(),
                PermissionType.STORAGE.makePermission(Res.getString(R.string.storage_for_file_manager_permission_reason))))
            ?.requestPermissions({
                executeFindTrash(typeList)
            }, {
                view?.finishWithResult()
            })
    }

    /**
     * Asks for overlay and accessibility permissions needed by hidden-cache cleaning, passing
     * itself as the retry callback.
     */
    private fun accessibilityPermission() {
        Tools.logDebug(TAG, "accessibilityPermission()")
        val unselected = view?.trashTypeList
        unselected?.let {
            val bundle = Bundle()
            // The names of the view's trash types are saved in the bundle under the contract's key
            // so the request logic can restore the screen's types.
            bundle.putStringArrayList(FewSpaceCleanMemoryContract.listOfNameKey(), ArrayList(it.map { type -> type.name }))
            permissionManager
                ?.startRequest(ActivityRequestCode.FEW_SPACE_ACTIVITY,
                    PermissionRequestLogic.FEW_SPACE_HIDDEN_CACHE_PERMISSION_REQUEST_LOGIC_CODE,
                    bundle, ::accessibilityPermission)
                ?.withPermissions(*PermissionManager.filterNotGranted(Res.getAppContext(),
                    PermissionType.PIP_OR_OVERLAY.makePermission(Res.getString(R.string.pip_or_overlay_permission_reason)),
                    PermissionType.ACCESSIBILITY_SERVICE.makePermission(Res.getFormattedString(R.string.dialog_message_start_accessibility_service, Res.getString(R.string.clear_cache_accessibility_service_label)))))
                ?.requestPermissions({
                }, {
                    // Grant needs no action here; refusal undoes the hidden-cache selections
                    // gathered in selectedItems.
                    resetSelectedItems()
                })
        }
    }

    // File types: 0 - video, 1 - picture, 4 - apk, 5 - music
    private fun openFile(fileItem: FileItem?) {
        if (fileItem == null) {
            return
        }
        // Video, picture and music files are first recorded as ActionSaveData with the current
        // time under their FileType, then opened.
        when (fileItem.type) {
            0 -> {
                val data = ActionSaveData(name = fileItem.name, path = fileItem.path, date = System.currentTimeMillis())
                val fileType = FileType.VIDEO
                Preferences.setActionSaveData(data, fileType)
                FileTools.printPrefs(fileType)
                val activity = view?.getActivity()
                activity?.let { FileTools.tryOpenFile(it, fileItem.path) }
            }

            1 -> {
                val data = ActionSaveData(name = fileItem.name, path = fileItem.path, date = System.currentTimeMillis())
                val fileType = FileType.PICTURES
                Preferences.setActionSaveData(data, fileType)
                FileTools.printPrefs(fileType)
                val activity = view?.getActivity()
                activity?.let { FileTools.openPhoto(it, fileItem.path) }
            }

            4 -> {
                // APK files get a fragment transaction, and clearCache is passed so the app's
                // cache can be cleared from there.
                val transaction = view?.getActivity()?.supportFragmentManager?.beginTransaction()
                transaction?.let {
                    FileTools.clickApk(fileItem, it, ::clearCache)
                }
            }

            5 -> {
                val data = ActionSaveData(name = fileItem.name, path = fileItem.path, date = System.currentTimeMillis())
                val fileType = FileType.MUSIC
                Preferences.setActionSaveData(data, fileType)
                FileTools.printPrefs(fileType)
                val activity = view?.getActivity()
                activity?.let { FileTools.tryOpenFile(it, fileItem.path) }
            }

            else -> {
                // Any other type is opened directly without being recorded.
                val activity = view?.getActivity()
                activity?.let { FileTools.tryOpenFile(it, fileItem.path) }
            }
        }
    }

    /**
     * Checks whether the group's trash type should trigger the clean-done dialog, then refreshes
     * totals.
     */
    override fun onSelectExpandableItem(model: ExpandableItem) {
        Tools.logDebug(TAG, "onSelectExpandableItem($model)")
        setItemIncludedInCleaning(model.trashItem.trashType)
        refreshSelection()
    }

    /**
     * Refreshes first so totals reflect the tap; only a newly selected group is recorded and
     * triggers the permission request.
     */
    override fun onSelectExpandableHiddenCacheItem(model: TrashExpandableItemInfo) {
        Tools.logDebug(TAG, "onSelectExpandableHiddenCacheItem($model)")
        refreshSelection()
        if (model.model?.selected == true) {
            selectedItems.add(model)
            accessibilityPermission()
        }
    }

    /**
     * An interior item starts the accessibility request only when it is hidden cache and has just
     * been selected.
     */
    override fun onSelectInteriorItem(model: InteriorItem) {
        Tools.logDebug(TAG, "onSelectInteriorItem($model)")
        setItemIncludedInCleaning(model.trashType)
        refreshSelection()
        if (model.isHiddenCache() && model.selected) {
            selectedItems.add(model)
            accessibilityPermission()
        }
    }

    override fun requestAccessibilityPermission() {
        accessibilityPermission()
    }

    /**
     * For each listed type, a nonzero value from that type's preference getter returns early; a
     * zero value reaches the dialog at the end. CACHE, any unlisted type and null always return
     * without a dialog.
     */
    private fun setItemIncludedInCleaning(type: TrashType.Type?) {
        when (type) {
            TrashType.Type.HIDDEN_CACHE -> {
                if (Preferences.getHiddenCacheIncludedInCleaning() != 0L) {
                    return
                }
            }

            TrashType.Type.APP_DATA -> {
                if (Preferences.getOrdinaryAppsIncludedInCleaning() != 0L) {
                    return
                }
            }

            TrashType.Type.LARGEST_FILES -> {
                if (Preferences.getHugeFilesIncludedInCleaning() != 0L) {
                    return
                }
            }

            TrashType.Type.DUPLICATE_FILES -> {
                if (Preferences.getDuplicateFilesIncludedInCleaning() != 0L) {
                    return
                }
            }

            TrashType.Type.SCREENSHOTS -> {
                if (Preferences.getScreenshotsIncludedInCleaning() != 0L) {
                    return
                }
            }

            TrashType.Type.THUMBNAILS -> {
                if (Preferences.getThumbnailsImagesIncludedInCleaning() != 0L) {
                    return
                }
            }

            TrashType.Type.DOWNLOADS -> {
                if (Preferences.getDownloadFolderIncludedInCleaning() != 0L) {
                    return
                }
            }

            else -> {
                return
            }
        }
        // Only reached from a listed type whose preference read 0.
        type?.let { view?.showCleanDoneDialog(it) }
    }

    /**
     * Only the bulk-clean task is cancelled when the screen stops; the accessibility manager is
     * stopped in onDestroy and stopCleaning.
     */
    override fun onStop() {
        super.onStop()
        clearTrashTask.cancel()
    }

    /**
     * Entry point of cleaning after confirmation. It sets the status to IN_PROGRESS with totalSize
     * equal to the sum of the selected sizes, then starts the unused-app stage.
     */
    private fun cleanCheckedItems(selectedInfoItems: ArrayList<ProcessInfo>) {
        view?.setViewState(FewSpaceCleanMemoryContract.getMemoryClearingNormalState())
        ClearTools.getCleaningStatusLiveData().setValue(CleaningStatus(typeWork = CleaningStatus.Companion.TypeWork.UNDEFINE,
                state = CleaningStatus.Companion.State.IN_PROGRESS, totalSize = selectedInfoItems.sumOf { it.size }))
        val unusedApps = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ONLY_UNUSED_APPS),
                clearPreview = true)
        // With no unused apps selected, the flow goes straight to cleanTrash.
        if (unusedApps.isEmpty()) {
            cleanTrash()
            return
        }
        // Apps without a package name cannot be uninstalled, so they are left out of the queue.
        cleanQueue.addAll(unusedApps.filter { it.appPackage.isNotEmpty() })
        cleanUnusedAppsOperation()
    }

    /**
     * Takes one app per call: it records its size and launches the uninstall, and the flow resumes
     * in onActivityResult.
     */
    private fun cleanUnusedAppsOperation() {
        if (cleanQueue.isEmpty()) {
            cleanTrash()
        } else {
            val processInfo = cleanQueue.pollFirst()
            val context = view?.getActivity() ?: return
            processInfo?.let {
                // The display title prefers name and falls back to appName when name is empty.
                val title = if (processInfo.name.isNotEmpty()) {
                    processInfo.name
                } else {
                    processInfo.appName
                }
                ClearTools.sendStatusStarting(title)
                // Remembered so onActivityResult can report this app's size once the uninstall
                // screen returns.
                pendingCleanedSize = it.size
                FileTools.uninstallApk(context, it.appPackage)
            }
        }
    }

    /**
     * Progress callback from the accessibility manager; each app it reports is stored in the
     * cleared-cache database without waiting for the insert.
     */
    override fun showClearCacheProgress(expectedProgress: Long, realProgress: Long, totalSize: Long, curApp: Any) {
        Tools.logDebug(TAG, "progressServiceClearCacheOperation($expectedProgress, $realProgress, $totalSize)")
        // Non-ProcessInfo apps skip the database insert and produce an empty status text.
        val appPackage = (curApp as? ProcessInfo)?.appPackage
        appPackage?.let {
            val clearedCacheAppDB = ClearedCacheAppDB(packageName = appPackage)
            clearedCacheAppDBRepository
                    .insertAsync(clearedCacheAppDB)
                    .subscribeOn(Schedulers.io())
                    ?.subscribe()
        }
        val cleaningStatusLiveData = ClearTools.getCleaningStatusLiveData()
        val cleaningStatus = cleaningStatusLiveData.value
        cleaningStatus?.let {
            it.cleanedSize = expectedProgress
            it.realCleanedSize = realProgress
            // Shows appName, or the package when appName is empty.
            val appName = (curApp as? ProcessInfo)?.let { app ->
                app.appName.ifEmpty { app.appPackage }
            } ?: ""
            it.text = appName
            // postValue is used because LiveData accepts it from any thread, unlike setValue.
            cleaningStatusLiveData.postValue(it)
        }
    }

    /**
     * Called when the accessibility run ends: marking FINISH lets the observer report the result.
     */
    override fun resetService() {
        Tools.logDebug(TAG, "finishServiceOperation()")
        val cleaningStatus = ClearTools.getCleaningStatusLiveData().value
        cleaningStatus?.let {
            it.state = CleaningStatus.Companion.State.FINISH
            ClearTools.getCleaningStatusLiveData().setValue(it)
        }
    }

    /**
     * Gives the accessibility manager a chance to continue its work when the user returns to the
     * screen.
     */
    override fun onResume() {
        super.onResume()
        ClearCacheAccessibilityManager.getInstance(this).tryProcessOnResume()
    }

    /**
     * Runs once the view exists: it clears the storage notification, starts the permission flow
     * and wires the status observer.
     */
    override fun onCreate2() {
        super.onCreate2()
        LocalNotificationManager.dismiss(LocalNotificationManager.NotificationObject.CLEAR_STORAGE.id)
        // When the view is already carrying out a pending permission logic, no new starting
        // request is made.
        val permissionLogicCode = view as? IPermissionLogicCode
        if (permissionLogicCode == null || !permissionLogicCode.hasPermissionRequestLogic()) {
            startingPermissions()
        }
        // Any existing status is reset to LOADING so a finished status from an earlier run does
        // not immediately trigger the finish handling.
        val cleaningStatus = ClearTools.getCleaningStatusLiveData().value
        cleaningStatus?.let {
            it.state = CleaningStatus.Companion.State.LOADING
            ClearTools.getCleaningStatusLiveData().setValue(it)
        }
        // The observer is tied to the view's lifecycle, so updates stop when that owner is
        // destroyed.
        view?.getLifecycleOwner()?.let { lifecycleOwner ->
            ClearTools.getCleaningStatusLiveData().observe(lifecycleOwner) { cleaningStatus ->
                cleaningStatus?.let {
                    // Finish handling runs on every finished value that reaches the observer,
                    // adding the settings adjustment and sending the cleaning analytics log.
                    if (it.isFinished) {
                        if (hasSettingsApps) {
                            // the empty cache found by FindTrashTask is added to the real cleaned size
                            it.realCleanedSize += FindTrashTask.getDelay()
                            FindTrashTask.restartTimer()
                        }
                        val message = "cleanedSize  = ${it.cleanedSize} realCleanedSize = ${it.realCleanedSize}"
                        sendCustomAnalytics(LogBody(type = Type.CLEANING, screenName = ScreenName.FEW_SPACE, log = message), true)
                    }
                    view?.setCleaningStatus(it)
                }
            }
        }
    }

    /**
     * Stops the accessibility manager before the base teardown.
     */
    override fun onDestroy() {
        ClearCacheAccessibilityManager.getInstance(this).stop()
        super.onDestroy()
    }

    /**
     * Returns the first ProcessInfo whose package equals haystack; other element types never match
     * and null means no match.
     */
    override fun findAppByPackage(unselectedTrashItems: List<Any>, haystack: String): Any? {
        return unselectedTrashItems.firstOrNull { (it as? ProcessInfo)?.appPackage == haystack }
    }

    /**
     * True when any item of any kind is selected.
     */
    override fun hasSelectedItems(): Boolean {
        val selectedItems = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL))
        return selectedItems.isNotEmpty()
    }

    /**
     * No status yet counts as not in progress.
     */
    override fun isCleaningInProgress(): Boolean {
        val cleaningStatus = ClearTools.getCleaningStatusLiveData().value
        return cleaningStatus?.inProgress() ?: false
    }

    /**
     * User-triggered clean: storage permission first, then a non-empty selection, then an optional
     * warning before cleanCheckedItems.
     */
    override fun clearMemory() {
        view?.let {
            // Without storage access the permission is requested and this call ends; the user must
            // press clean again afterwards.
            if (!PermissionType.STORAGE.isGranted(it.getActivity())) {
                PermissionType.STORAGE.requestPermission(it.getActivityOrFragment())
                return
            }
            val selectedInfoItems = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL))
            if (selectedInfoItems.isEmpty()) {
                Tools.showToast2(Res.getString(R.string.text_empty_selection_elements), false)
                return
            }
            val hasAppData = StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.APP_DATA)
            val hasLargestFiles = StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.LARGEST_FILES)
            val hasScreenshots = StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.SCREENSHOTS)
            val hasDownloads = StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.DOWNLOADS)
            // The warning is only for types that may contain personal files: app data, largest
            // files, screenshots and downloads.
            val needWarningMessage = hasAppData || hasLargestFiles || hasScreenshots || hasDownloads
            // The dialog is skipped when the stored flag is true or when no sensitive type is
            // selected.
            if (Preferences.getBoolean("PREFS_NOT_NEED_SHOW_ATTENTION_CLEARING_MEMORY_DIALOG", false) || !needWarningMessage) {
                cleanCheckedItems(selectedInfoItems)
                return
            }
            // Each part ends with ", ". For example, screenshots plus downloads builds
            // "screenshots, downloads, ", and the final two characters are cut to give
            // "screenshots, downloads".
            var message = ""
            if (hasAppData || hasLargestFiles) {
                val innerMessage = "${Res.getString(R.string.text_trash_list_video).lowercase(Locale.getDefault())}, " +
                        "${Res.getString(R.string.photos).lowercase(Locale.getDefault())}, "
                message += innerMessage
            }

            if (hasScreenshots) {
                message += "${Res.getString(R.string.text_trash_screenshots).lowercase(Locale.getDefault())}, "
            }

            if (hasDownloads) {
                message += "${Res.getString(R.string.text_trash_downloads).lowercase(Locale.getDefault())}, "
            }

            if (message.isNotEmpty()) {
                message = message.substring(startIndex = 0, endIndex = message.length - 2)
            }

            val textDescription = Res.getFormattedString(R.string.text_attention_clear_memory_dialog_message, message)
            // Cleaning starts only from the dialog's confirm action; dismissing it cleans nothing.
            view?.showAttentionDialog(textDescription.trim()) {
                cleanCheckedItems(selectedInfoItems)
            }
        }
    }

    /**
     * Clears one app's cache through a separate task, showing a toast and reporting true or false
     * to the caller.
     */
    override fun clearCache(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        try {
            clearCacheAppsTask.executeWithCallbacks(listOf(pInfo),
                    {
                        Tools.showToast2(Res.getString(R.string.text_success_clear_cache))
                        mCallback.invoke(true)
                    },
                    {
                        Tools.showToast2(Res.getString(R.string.text_fail_clear_cache))
                        mCallback.invoke(false)
                    })
        } catch (ex: Throwable) {
            // An exception thrown while starting the task is only logged and mCallback is not
            // invoked.
            Tools.logErrorWithThrowable(TAG, "ERROR!!! clearCache($pInfo)", ex)
        }
    }

    /**
     * Nothing needs preparing between apps here.
     */
    override fun prepareNextApp() = Unit


    /**
     * Non-ProcessInfo values give an empty package name.
     */
    override fun getAppPackageName(app: Any): String = (app as? ProcessInfo)?.appPackage ?: ""

    /**
     * Null or non-ProcessInfo values count as size 0.
     */
    override fun getAppCacheSize(app: Any?): Long = (app as? ProcessInfo)?.size ?: 0L

    /**
     * Falls back to the application context when no activity is attached.
     */
    override val context: Context
        get() = view?.getActivity() ?: Res.getAppContext()

    /**
     * Sums the sizes of all selected items and formats them; a failure is logged and shows the
     * formatted size of 0.
     */
    override fun getCleaningMemory(): String {
        var cleaningMemorySize = 0L
        try {
            cleaningMemorySize = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL)).sumOf {
                it.size
            }
        } catch (throwable: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! getCleaningMemorySize()", throwable)
        }
        return Res.formatSize(cleaningMemorySize)
    }

    /**
     * Builds a comma-joined list of selected type names in a fixed order. Only DOWNLOADS is
     * appended without a comma, so CACHE with SCREENSHOTS gives "CACHE,SCREENSHOTS,".
     */
    override fun getSelectedTrashTypes(): String {
        val message = StringBuilder()
        if (StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL)).isNotEmpty()) {
            listOf(TrashType.Type.CACHE, TrashType.Type.HIDDEN_CACHE, TrashType.Type.APP_DATA,
                    TrashType.Type.LARGEST_FILES, TrashType.Type.DUPLICATE_FILES, TrashType.Type.SCREENSHOTS,
                    TrashType.Type.THUMBNAILS, TrashType.Type.DOWNLOADS).forEach {
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, it)) {
                    message.append(it)
                    if (it != TrashType.Type.DOWNLOADS) {
                        message.append(",")
                    }
                }
            }
        }
        return message.toString()
    }

    /**
     * Stops both the bulk task and the accessibility run; the uninstall queue is not touched.
     */
    override fun stopCleaning() {
        clearTrashTask.cancel()
        ClearCacheAccessibilityManager.getInstance(this).stop()
    }

    override fun onPhAction() {
        PhUtils.handleAction()
    }


}
