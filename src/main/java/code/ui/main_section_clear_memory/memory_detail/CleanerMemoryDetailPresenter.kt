/*
 * Runs the memory-cleaning detail screen: it scans for trash, keeps the resulting groups in
 * trashItems, recomputes selection totals on every change and runs the chosen cleaning in stages.
 * findTrash runs only once all clean permissions are granted; it rebuilds trashItems, shows them
 * and, on API 30+, starts a cache size calculation whose results come back through an observer set
 * up in onCreate2. The clear button goes through updateState, then startCleaning2, then
 * startClearingApps, which uninstalls selected unused apps one at a time through processQueue and
 * onActivityResult. After that, startClearTrash deletes the remaining selected items, and
 * cleanHiddenCacheOrFinish either hands hidden cache to ClearCacheAccessibilityManager or marks
 * the status finished. Progress from every stage accumulates in one object held by
 * ClearTools.cleaningStatusLiveData, which the view observes; the presenter also answers the
 * accessibility manager's callbacks, treating apps as ProcessInfo.
 */
package code.ui.main_section_clear_memory.memory_detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.database.app.ClearedCacheAppDB
import code.data.database.app.ClearedCacheAppDBRepository
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.data.items.TrashInteriorItemInfo
import code.jobs.task.cleaner.CalculationSizeTrashTask
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindNewTrashTask
import code.jobs.task.cleaner.FindTrashTask
import code.jobs.task.manager.FindNextActionTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenterSupportRatingDialog
import code.ui.pip_activities.progress_accessibility.PipProgressAccessibilityActivity
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.consts.TypeSelectedItemForClean
import code.utils.consts.isLoggingEnabled
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.IPermissionLogicCode
import code.utils.permissions.Permission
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
 * Two ClearCacheAppsTask references are injected: clearTrashTask does the bulk deletion in
 * startClearTrash and is cancelled by stopCleaning and onStop, while clearCacheAppsTask serves
 * single-item clearCache requests. Implementing IClearCacheAccessibilityService lets the presenter
 * pass itself to ClearCacheAccessibilityManager.getInstance, which then reports back through
 * showClearCacheProgress, resetService and the app lookup methods.
 */
class CleanerMemoryDetailPresenter(
    private val clearTrashTask: ClearCacheAppsTask,
    private val findTrashTask: FindTrashTask,
    private var clearCacheAppsTask: ClearCacheAppsTask,
    private val findNewTrashTask: FindNewTrashTask,
    private val calculationSizeTrashTask: CalculationSizeTrashTask,
    override val api: Api,
    private var findNextAction: FindNextActionTask,
    private var clearedCacheAppDBRepository: ClearedCacheAppDBRepository
) : BasePresenterSupportRatingDialog<CleanerMemoryDetailContract.View>(),
    CleanerMemoryDetailContract.Presenter,
    IClearCacheAccessibilityService {

    /**
     * Holds either an InteriorItem or a TrashExpandableItemInfo, which is why its type is Any?. It
     * is the item whose selection led to an accessibility request, so deselectSelectedItem can
     * undo that selection if the request is declined.
     */
    private var selectedItem: Any? = null
    /**
     * Set to true when findTrash starts a scan and back to false in cancelAnalysis;
     * finishAnalysisType ends the analysis only while this is true.
     */
    private var isAnalysisRunning = false
    /**
     * Recomputed each time startClearTrash runs. It is read when the cleaning status reports
     * finished, to decide whether FindTrashTask.restartTimer is called.
     */
    private var hasSettingsPackage = false
    /**
     * One-shot callback: runRatingCallback invokes it at most once and then clears it.
     */
    private var ratingCallback: ((() -> Unit)?) = null

    /**
     * The current groups built by findTrash. Every selection query (getSelectedItems,
     * hasThisTypeInSelectedItems) reads this list, so findTrash refills it in place with clear and
     * addAll.
     */
    private val trashItems = mutableListOf<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()
    /**
     * Unused apps waiting to be uninstalled. startClearingApps fills it and clearNextApp takes one
     * entry per uninstall round trip.
     */
    private val processQueue = LinkedList<ProcessInfo>()
    /**
     * Size of the app whose uninstall screen is open. 0 means nothing is pending, so
     * onActivityResult credits each app's size once and then resets this to 0.
     */
    private var uninstallingSize = 0L
    /**
     * Scan steps still running. The analysis is cancelled only when this set becomes empty; with a
     * single enum constant it holds at most one entry.
     */
    private val pendingAnalysisTypes = mutableSetOf<TypeActionCancelAnalysis>()

    /**
     * Entry point of cleaning once the user has confirmed. allSelectedItems is only carried
     * forward for its total size; each stage re-reads its own subset from trashItems.
     */
    private fun startCleaning2(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "startCleaning()")

        PhUtils.logEvent("files_scanner_remove")

        // Stops the size calculation before cleaning. Its results would otherwise keep moving
        // items through the statusLiveData observer in onCreate2 while the selection is being
        // read.
        calculationSizeTrashTask.cancel()

        // When any hidden-cache item is selected, the path goes through
        // confirmHiddenCacheClearing, which may show a dialog first; otherwise cleaning starts at
        // once.
        val hasHiddenCache = StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.HIDDEN_CACHE)
        when {
            hasHiddenCache -> {
                confirmHiddenCacheClearing(allSelectedItems)
            }
            else -> {
                tryShowAdAndClean(allSelectedItems)
            }
        }
    }

    /**
     * Second cleaning stage. Hidden cache and unused apps are excluded because the other two
     * stages handle them. With nothing left to delete, it moves straight on to the hidden-cache
     * stage.
     */
    private fun startClearTrash() {
        val selectedItems: List<ProcessInfo> =
            StorageTools.getSelectedItems(
                trashItems,
                listOf(
                    TypeSelectedItemForClean.WITHOUT_HIDDEN_CACHE,
                    TypeSelectedItemForClean.WITHOUT_UNUSED_APPS
                ),
                true
            )
        if (selectedItems.isEmpty()) {
            cleanHiddenCacheOrFinish()
            return
        }
        // True if at least one selected item belongs to the com.android.settings package.
        hasSettingsPackage = selectedItems.filter { it.appPackage == "com.android.settings" }.isNotEmpty()
        // The hidden-cache stage is reached from the success callback; the failure callback only
        // logs and calls showLoading.
        clearTrashTask.executeWithCallbacks(selectedItems, {
            cleanHiddenCacheOrFinish()
        }, {
            Tools.logCrash2(TAG, "ERROR!!! clearTrashTask.execute()", it)
            view?.showLoading()
        })
    }

    /**
     * First cleaning stage. It publishes a fresh CLEAR_CACHE status whose totalSize is the sum of
     * all selected sizes, e.g. items of 300 and 200 bytes give 500. Later stages and the
     * accessibility callbacks add their progress to this same status object.
     */
    private fun startClearingApps(allSelectedItems: ArrayList<ProcessInfo>) {
        view?.showState(CleanerMemoryDetailContract.State.CLEANING)
        ClearTools.cleaningStatusLiveData.value = CleaningStatus(CleaningStatus.Companion.TypeWork.CLEAR_CACHE, totalSize = allSelectedItems.sumOf { it.size })

        // Only selected unused apps are picked here; if there are none, control passes directly to
        // startClearTrash.
        val listProcess = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ONLY_UNUSED_APPS), true)
        when {
            listProcess.isEmpty() -> {
                startClearTrash()
            }
            else -> {
                // Entries with an empty appPackage are skipped because clearNextApp uninstalls by
                // package. If every entry is skipped, clearNextApp finds the queue empty and goes
                // on to startClearTrash.
                processQueue.addAll(listProcess.filter { it.appPackage.isNotEmpty() })
                clearNextApp()
            }
        }
    }

    /**
     * Final cleaning stage. When no hidden cache is selected, it marks the shared status FINISH
     * and assigns the same object back to the LiveData, because mutating it alone would not notify
     * observers.
     */
    private fun cleanHiddenCacheOrFinish() {
        val listProcess = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ONLY_HIDDEN_CACHE), true)
        when {
            listProcess.isEmpty() -> {
                ClearTools.cleaningStatusLiveData.value?.let {
                    it.state = CleaningStatus.Companion.State.FINISH
                    ClearTools.cleaningStatusLiveData.value = it
                }
            }
            else -> {
                // Hidden cache is cleared through the accessibility manager, with a 1000 ms pause
                // between apps. The starting params pass in the cleaned, real-cleaned and total
                // sizes accumulated by the earlier stages, so progress continues from them; 0 is
                // used when there is no status.
                ClearCacheAccessibilityManager.getInstance(this)
                    .setLogging(isLoggingEnabled())
                    .setDelayBetweenApps(1000L)
                    .setCurrentStartingParams(
                        ClearTools.cleaningStatusLiveData.value?.cleanedSize ?: 0L,
                        ClearTools.cleaningStatusLiveData.value?.realCleanedSize ?: 0L,
                        ClearTools.cleaningStatusLiveData.value?.totalSize ?: 0L
                    )
                    .clearCache(listProcess)
            }
        }
    }

    /**
     * Does something only on API 30 or newer. It takes the first group whose trashItem is cache,
     * and only if that group is a TrashExpandableItemInfo are its subItems sent to the calculation
     * task. Results arrive through statusLiveData, which is observed in onCreate2.
     */
    private fun calculateCacheSize() {
        Tools.logDebug(TAG, "tryCalculateSize()")

        if (Tools.isApi30OrNewer()) {
            val cache = trashItems.firstOrNull {
                (it.model as? ExpandableItem)?.trashItem?.isCache() == true
            } as? TrashExpandableItemInfo
            cache?.subItems?.let {
                calculationSizeTrashTask.execute(it)
            }
        }
    }

    /**
     * Only logs and forwards to startClearingApps.
     */
    private fun tryShowAdAndClean(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "tryShowAdAndMakeCleaning()")
        startClearingApps(allSelectedItems)
    }

    /**
     * Marks one scan step as done. With no analysis running it does nothing, and while other steps
     * remain pending it waits. Otherwise it ends the analysis. Example: findTrash adds FIND_TRASH,
     * its callback removes it, the set is empty and isAnalysisRunning is true, so cancelAnalysis
     * runs. Removing a step that is not in the set has no effect.
     */
    private fun finishAnalysisType(typeAction: TypeActionCancelAnalysis) {
        Tools.logDebug(TAG, "tryCancelAnalysis(${typeAction.name})")
        pendingAnalysisTypes.remove(typeAction)
        when {
            !isAnalysisRunning -> {
                Tools.logDebug(TAG, "do not cancel analysis, no need")
            }
            pendingAnalysisTypes.isNotEmpty() -> {
                Tools.logDebug(TAG, "do not cancel analysis, wait for: ${pendingAnalysisTypes.joinToString { it.name }}")
            }
            else -> {
                cancelAnalysis()
            }
        }
    }

    /**
     * An info dialog is shown for a type only while that type's stored dialog time is 0; types not
     * listed never show one. When the dialog is shown, the callback is handed to the view;
     * otherwise it runs immediately.
     */
    private fun showDialogIfNeeded(type: TrashType.Type, callback: (() -> Unit)? = null) {
        val needShow = when (type) {
            TrashType.Type.APP_DATA -> Preferences.getAppDataInfoDialogTime() == 0L
            TrashType.Type.HIDDEN_CACHE -> Preferences.getHiddenCacheInfoDialogTime() == 0L
            TrashType.Type.SCREENSHOTS -> Preferences.getScreenshotsInfoDialogTime() == 0L
            TrashType.Type.DUPLICATE_FILES -> Preferences.getDuplicateFilesInfoDialogTime() == 0L
            TrashType.Type.THUMBNAILS -> Preferences.getThumbnailsInfoDialogTime() == 0L
            TrashType.Type.DOWNLOADS -> Preferences.getDownloadsInfoDialogTime() == 0L
            TrashType.Type.LARGEST_FILES -> Preferences.getLargestFilesInfoDialogTime() == 0L
            else -> false
        }
        if (needShow) {
            view?.showInfoDialog(type, callback)
        } else {
            callback?.invoke()
        }
    }

    private fun runRatingCallback() {
        Tools.logDebug(TAG, "doCallbackAfterRating($ratingCallback)")
        ratingCallback?.let {
            it.invoke()
            ratingCallback = null
        }
    }

    /**
     * Requests whichever clean permissions are still missing. The callback re-enters this method
     * so the permission manager can repeat the request. The whole chain is skipped when
     * permissionManager is null. Success refreshes the list and failure hides the loading
     * indicator.
     */
    private fun checkStartingPermissions() {
        Tools.logDebug(TAG, "startingPermissions()")

        permissionManager?.startRequest(
            requestCode = ActivityRequestCode.MEMORY_DETAIL_ACTIVITY,
            logicCode = PermissionRequestLogic.CLEAN_DETAIL_STARTING_PERMISSION_REQUEST_LOGIC_CODE,
            callback = { checkStartingPermissions() }
        )?.withPermissions(*buildCleanPermissions())?.requestPermissions({
            view?.refreshList()
        }, {
            view?.hideLoading()
        })
    }

    /**
     * Asks for the usage statistics permission only if it is not yet granted, with the unused-apps
     * reason text. A grant reruns findTrash so the list picks up the newly allowed data.
     */
    private fun checkStatisticsPermissionForUnusedApps() {
        Tools.logDebug(TAG, "statisticsPermissionsForUnusedApps()")

        permissionManager?.startRequest(
            requestCode = ActivityRequestCode.MEMORY_DETAIL_ACTIVITY,
            logicCode = PermissionRequestLogic.ACTIVATE_UNUSED_APPS_PERMISSION_REQUEST_LOGIC_CODE,
            callback = { checkStatisticsPermissionForUnusedApps() }
        )?.let {
            val context = Res.getContext()
            it.withPermissions(
                *PermissionManager.filterNotGranted(context, *arrayOf(
                    PermissionType.STATISTICS.makePermission(Res.getStringById(R.string.unused_apps_statistics_permission_reason))
                )))?.requestPermissions( {
                findTrash()
            }, {
            })
        }
    }

    /**
     * Same flow as the unused-apps check, differing only in its logic code and the cache reason
     * text.
     */
    private fun checkStatisticsPermissionForCache() {
        Tools.logDebug(TAG, "statisticsPermissionsForCache()")

        permissionManager?.startRequest(
            requestCode = ActivityRequestCode.MEMORY_DETAIL_ACTIVITY,
            logicCode = PermissionRequestLogic.ACTIVATE_HIDDEN_CACHE_PERMISSION_REQUEST_LOGIC_CODE,
            callback = { checkStatisticsPermissionForCache() }
        )?.let {
            val context = Res.getContext()
            it.withPermissions(
                *PermissionManager.filterNotGranted(context, *arrayOf(
                    PermissionType.STATISTICS.makePermission(Res.getStringById(R.string.cache_statistics_permission_reason)),
                )))?.requestPermissions( {
                findTrash()
            }, {
            })
        }
    }

    /**
     * Requests the overlay and accessibility permissions needed for hidden-cache clearing.
     * isGranted is read before the request, so it reflects the state before any prompt.
     */
    private fun checkAccessibilityPermission() {
        Tools.logDebug(TAG, "accessibilityPermission()")

        val isGranted = PermissionType.ACCESSIBILITY_SERVICE.isGranted(this@CleanerMemoryDetailPresenter.view?.getHostActivity())

        permissionManager?.startRequest(
            requestCode = ActivityRequestCode.MEMORY_DETAIL_ACTIVITY,
            logicCode = PermissionRequestLogic.ACCESSIBILITY_CLEAN_PERMISSION_REQUEST_LOGIC_CODE,
            callback = { checkAccessibilityPermission() }
        )?.let {
            val context = Res.getContext()
            it.withPermissions(
                *PermissionManager.filterNotGranted(context, *arrayOf(
                    PermissionType.PIP_OR_OVERLAY.makePermission(Res.getStringById(R.string.pip_or_overlay_permission_reason)),
                    PermissionType.ACCESSIBILITY_SERVICE.makePermission(Res.getStringFormatted(R.string.text_on_cache_accessibility_permission, Res.getStringById(R.string.clear_cache_accessibility_service_label)))
                )))?.requestPermissions( {
                // If accessibility was already granted and the preference flag is still 0, the
                // user is asked directly: agreeing stores 1 so the question is not repeated, and
                // declining undoes the selection. If the permission was only just granted, the
                // flag is set to 1 without asking.
                if (isGranted) {
                    if (Preferences.getIntPreference("PREFS_ABOUT_TURN_ON_SMART_CLEAR_CACHE_DIALOG") == 0) {
                        view?.askPermission {
                            if (it) {
                                Preferences.setIntPreference("PREFS_ABOUT_TURN_ON_SMART_CLEAR_CACHE_DIALOG", 1)
                            } else {
                                deselectSelectedItem()
                            }
                        }
                    }
                } else {
                    Preferences.setIntPreference("PREFS_ABOUT_TURN_ON_SMART_CLEAR_CACHE_DIALOG", 1)
                }
            }, {
                // A denied request undoes the selection that triggered it.
                deselectSelectedItem()
            })
        }
    }

    /**
     * Ends the scan. An empty result from buildCleanPermissions means every clean permission is
     * granted, which gives SHOW_LIST; otherwise NOT_GRAND_PERMISSION is shown.
     */
    private fun cancelAnalysis() {
        Tools.logDebug(TAG, "cancelAnalysis()")
        isAnalysisRunning = false
        view?.showState(
            when {
                buildCleanPermissions().isEmpty() -> CleanerMemoryDetailContract.State.SHOW_LIST
                else -> CleanerMemoryDetailContract.State.NOT_GRAND_PERMISSION
            }
        )
        // showNoPermission is called only when items exist, a preference is enabled and
        // Preferences.needShowAfterAnalysisDialog() returns true.
        if (trashItems.isNotEmpty() &&
            Tools.hasAnyPreferenceEnabled() &&
            Preferences.needShowAfterAnalysisDialog()) {
            view?.showNoPermission()
        }
    }

    /**
     * When the boolean preference is set, cleaning starts only from the confirm dialog's callback;
     * otherwise it starts at once.
     */
    private fun confirmHiddenCacheClearing(allSelectedItems: ArrayList<ProcessInfo>) {
        when {
            Preferences.getBooleanPreference("PREFS_ABOUT_CLEARING_HIDDEN_CACHE_DIALOG") -> {
                view?.showConfirmDialog {
                    tryShowAdAndClean(allSelectedItems)
                }
            }
            else -> {
                tryShowAdAndClean(allSelectedItems)
            }
        }
    }

    /**
     * Built on every call, so it reflects the current grant state. It returns only the permissions
     * not yet granted; an empty array is the gate that findTrash and cancelAnalysis test.
     */
    private fun buildCleanPermissions(): Array<Permission> {
        val context = Res.getContext()
        val permissions = arrayOf(
            PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(Res.getStringById(R.string.start_activity_from_background_permission_reason)),
            PermissionType.STORAGE.makePermission(Res.getStringById(R.string.storage_for_clear_permission_reason)),
            PermissionType.ANDROID_DATA_STORAGE.makePermission(
                Res.getStringById(R.string.text_get_permissions_folder_android_data_for_clean_dialog_message)
            )
        )
        return PermissionManager.filterNotGranted(context, *permissions)
    }

    /**
     * Drives the uninstall loop: each call uninstalls one queued app, and the next call comes from
     * onActivityResult when the uninstall screen returns. An empty queue moves on to
     * startClearTrash.
     */
    private fun clearNextApp() {
        if (processQueue.isEmpty()) {
            startClearTrash()

        } else {
            val pi = processQueue.pollFirst()
            // If the host activity is gone, the polled app has already left the queue and the loop
            // stops here without moving to the next stage.
            if (view?.getHostActivity() == null || pi == null) return
            // The display name falls back to appName when name is empty.
            val name = if (pi.name.isNotEmpty()) pi.name else pi.appName
            ClearTools.sendStatusStarting(name)
            // Stored before the uninstall screen opens so onActivityResult can credit this size.
            uninstallingSize = pi.size
            FileTools.uninstallApk(view!!.getHostActivity(), pi.appPackage)
        }
    }


    /*public methods*/
    override fun onStart() {
        // When the feature flag is enabled and a host activity exists,
        // PipProgressAccessibilityActivity is opened over it.
        super.onStart()
        view?.getHostActivity()?.let { activity ->
            if (Tools.isFeatureEnabled()) {
                PipProgressAccessibilityActivity.open(activity)
            }
        }
    }

    override fun onCreate2() {
        super.onCreate2()

        // Clears the four local notifications that relate to this screen before anything else is
        // shown.
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.AFTER_UNINSTALL_APP.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.AFTER_INSTALL_APP.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.CLEAR_STORAGE.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.REMINDER.id)

        // Permissions are checked here unless the view is an IPermissionLogicCode whose
        // hasPermissionRequestLogic() returns true.
        val isNeedToCheckPermission =
            view !is IPermissionLogicCode || (view as IPermissionLogicCode).hasPermissionRequestLogic().not()

        if (isNeedToCheckPermission) {
            checkStartingPermissions()
        }

        // The cached total is shown at once, or 0 if none is stored; the observer below keeps it
        // current.
        view?.showTotalSize(Preferences.getTrashSizeLiveData().value ?: 0L)
        view?.getLifecycleOwner()?.let {
            Preferences.getTrashSizeLiveData().observe(it, { newValue ->
                if (newValue != null) {
                    view?.showTotalSize(newValue)
                    SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.CLEAR_MEMORY_CHANGE)
                }})
            // Every status update goes to showCleaningStatus. On a finished status it also
            // restarts the trash timer if the Settings package was cleaned, resets preferences,
            // updates the panel and sends the cleaned sizes to analytics.
            ClearTools.cleaningStatusLiveData.observe(it, { newValue ->
                if (newValue != null) {
                    if (newValue.isFinished) {
                        if (hasSettingsPackage) FindTrashTask.restartTimer()
                        Tools.resetPreferences()
                        SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.CLEAR_MEMORY_CHANGE)
                        sendCustomAnalytics(
                            LogBody(
                                type = Type.cleaningResult(),
                                screenName = ScreenName.cleanerMemoryDetail(),
                                log = "cleanedSize  = ${newValue.cleanedSize} realCleanedSize = ${newValue.realCleanedSize}"
                            ),
                            true
                        )
                    }
                    view?.showCleaningStatus(newValue)
            }})
            // The next action is opened only when the task publishes a non-null value.
            findNextAction.getStatusLiveData().observe(it) { action ->
                action?.let { view?.openNextAction(it) }
            }
            // Each result's first two components and its item are passed to moveItem, then totals
            // are recomputed. Any thrown error is logged and not rethrown.
            calculationSizeTrashTask.statusLiveData.observe(it, { info ->
                Tools.logDebug(TAG, "change updatedSizeLiveData ${(info.third as? TrashInteriorItemInfo)?.model}")
                try {
                    view?.moveItem(info.first, info.second, info.third)
                    startAnalysis()
                } catch (e: Throwable) {
                    Tools.logErrorWithThrowable(TAG,"!!!ERROR updatedSizeLiveData()", e)
                }
            })
        }
        // The first value of the opening info is passed to SessionManager.trackOpening, and the
        // second value's id cancels a notification.
        view?.getOpeningInfo()?.let {
            SessionManager.trackOpening(this, it.first)
            LocalNotificationManager.cancelNotification(it.second.id)
        }
        // The next action is computed for the CLEAR_MEMORY type and delivered through the status
        // observer registered above.
        findNextAction.execute(TrueAction.Companion.Type.CLEAR_MEMORY)
    }

    override fun sendCustomAnalytics(body: LogBody, force: Boolean) {
        super.sendCustomAnalytics(body, force)
    }

    /**
     * The offer is shown only when the argument is exactly true and a host activity exists, with
     * the callback passed through to it. For false, null or no activity, the callback runs
     * immediately.
     */
    override fun finishIfDone(isFinishedAndShowNow: Boolean?, callback: () -> Unit) {
        Tools.logDebug(TAG, "processCancel($isFinishedAndShowNow)")
        when (isFinishedAndShowNow) {
            true -> {
                view?.getHostActivity()?.let {
                    PhUtils.showOfferWithCallback(it, callback)
                } ?: callback()
            }
            else -> callback()
        }
    }

    /**
     * Runs a scan only when every clean permission is granted. It cancels any size calculation,
     * marks the analysis running with FIND_TRASH pending and calls FindTrashTask with Pair(true,
     * empty list). The success and error callbacks both call finishAnalysisType. findNewTrashTask
     * runs alongside it with an empty string.
     */
    override fun findTrash(withAnalysis: Boolean) {
        Tools.logDebug(TAG, "findTrash($withAnalysis)")
        if (buildCleanPermissions().isEmpty()) {
            if (!withAnalysis) {
                // The bottom bar is shown here only when withAnalysis is false.
                view?.showBottomBar(true)
            }
            calculationSizeTrashTask.cancel()
            isAnalysisRunning = true
            pendingAnalysisTypes.add(TypeActionCancelAnalysis.FIND_TRASH)
            findTrashTask.executeWithCallbacks(Pair(true, listOf()), {
                val hasPreference = Tools.hasAnyPreferenceEnabled()
                // Items start selected when any preference is enabled. A non-empty list is shown,
                // has its cache size calculated and has its totals refreshed; an empty list only
                // notifies the view.
                trashItems.clear()
                trashItems.addAll(
                    StorageTools.makeTrashList(it, startSelected = hasPreference))
                when {
                    trashItems.isNotEmpty() -> {
                        view?.showItems(trashItems.toList())
                        calculateCacheSize()
                        startAnalysis()
                    }
                    else -> {
                        view?.notifyDataChanged()
                    }
                }
                finishAnalysisType(TypeActionCancelAnalysis.FIND_TRASH)
            }, {
                Tools.logCrash2(TAG, "ERROR!!! findTrashTask.execute()", it)
                view?.hideProgress()
                finishAnalysisType(TypeActionCancelAnalysis.FIND_TRASH)
            })
            findNewTrashTask.execute("")
        } else {
            // Without the permissions, the permission state is shown and the bottom bar is hidden.
            view?.showState(CleanerMemoryDetailContract.State.NOT_GRAND_PERMISSION)
            view?.showBottomBar(false)
        }
    }

    /**
     * Only runs the pending rating callback; the selection itself is left unchanged.
     */
    override fun clearSelection() {
        Tools.logDebug(TAG, "processCancelRatingDialog($ratingCallback)")
        runRatingCallback()
    }

    /**
     * Builds the analytics text from the selected types in a fixed order, using each enum's string
     * form. Every type except DOWNLOADS is followed by a comma, so CACHE plus SCREENSHOTS gives
     * "CACHE,SCREENSHOTS,". With nothing selected the result is empty.
     */
    fun getSelectedTypesText(): String {
        val stringBuilder = StringBuilder()
        val listAllSelectedItems = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL))
        when {
            listAllSelectedItems.isNotEmpty() -> {
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.CACHE)) {
                    stringBuilder.append(TrashType.Type.CACHE)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.HIDDEN_CACHE)) {
                    stringBuilder.append(TrashType.Type.HIDDEN_CACHE)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.APP_DATA)) {
                    stringBuilder.append(TrashType.Type.APP_DATA)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.LARGEST_FILES)) {
                    stringBuilder.append(TrashType.Type.LARGEST_FILES)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.DUPLICATE_FILES)) {
                    stringBuilder.append(TrashType.Type.DUPLICATE_FILES)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.SCREENSHOTS)) {
                    stringBuilder.append(TrashType.Type.SCREENSHOTS)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.THUMBNAILS)) {
                    stringBuilder.append(TrashType.Type.THUMBNAILS)
                    stringBuilder.append(",")
                }
                if (StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.DOWNLOADS)) {
                    stringBuilder.append(TrashType.Type.DOWNLOADS)
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Without opening info the stored trash size is returned; with opening info the size saved for
     * the notification is returned instead.
     */
    override fun getTotalSize(): Long {
        return when {
            view?.getOpeningInfo() == null -> Preferences.getTrashSize()
            else -> Preferences.getTrashSizeForNotification()
        }
    }

    /**
     * Sums the sizes of every selected item and formats the total, e.g. 1024 + 2048 bytes becomes
     * the formatted 3072. Any throwable gives a formatted 0.
     */
    override fun getSummaryText(): String {
        val cleaningMemorySize = try {
            val trashList = StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL))
            var cleaningMemorySize = 0L
            trashList.forEach {
                cleaningMemorySize += it.size
            }
            cleaningMemorySize
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! getCleaningMemorySize()", t)
            0L
        }
        return Res.formatFileSize(cleaningMemorySize)
    }

    /**
     * Returns true when at least one item is selected; it does not read isAnalysisRunning.
     */
    override fun isAnalyzing(): Boolean {
        return StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL)).isNotEmpty()
    }

    /**
     * Returns whether the shared cleaning status is in progress, or false when no status exists.
     */
    override fun hasSelection(): Boolean {
        return ClearTools.cleaningStatusLiveData.value?.inProgress() ?: false
    }

    /**
     * Recomputes each group's state with ExpandableItemsProcessor.makeUpdate, then pushes the new
     * size text. It runs after every selection change and every size result.
     */
    override fun startAnalysis() {
        trashItems.forEach {
            ExpandableItemsProcessor.makeUpdate(it)
        }
        view?.showSize(getSummaryText())
    }

    /**
     * Uses HIDDEN_CACHE as the dialog type. The group is remembered and accessibility is requested
     * only if the group is selected after the dialog step.
     */
    override fun selectTrashItem(model: TrashExpandableItemInfo) {
        Tools.logDebug(TAG, "onSelectExpandableHiddenCacheItem($model)")
        startAnalysis()
        showDialogIfNeeded(TrashType.Type.HIDDEN_CACHE) {
            if (model.model?.selected == true) {
                selectedItem = model
                checkAccessibilityPermission()
            }
        }
    }

    /**
     * The dialog follows the item's own trash type. The item is always remembered, but
     * accessibility is requested only for a selected hidden-cache item.
     */
    override fun selectInteriorItem(model: InteriorItem) {
        Tools.logDebug(TAG,"onSelectInteriorItem($model)")

        startAnalysis()
        showDialogIfNeeded(model.trashType) {
            selectedItem = model
            if (model.isHiddenCache() && model.selected) {
                checkAccessibilityPermission()
            }
        }
    }

    /**
     * Shows the type's info dialog with no follow-up action and recomputes the totals.
     */
    override fun toggleExpandableItem(model: ExpandableItem) {
        Tools.logDebug(TAG,"onSelectExpandableItem($model)")
        showDialogIfNeeded(model.trashItem.trashType)
        startAnalysis()
    }

    /**
     * In the permission state, the clear button re-requests permissions. Otherwise an empty
     * selection shows a toast, and a non-empty one records the action time and may show an
     * attention message first. Analytics are sent in every case.
     */
    override fun updateState(currentState: CleanerMemoryDetailContract.State) {
        Tools.logDebug(TAG, "clickOnClear(${currentState.name})")
        when (currentState) {
            CleanerMemoryDetailContract.State.NOT_GRAND_PERMISSION -> {
                checkStartingPermissions()
            }
            else -> {
                StorageTools.getSelectedItems(trashItems, listOf(TypeSelectedItemForClean.ALL))
                    .apply {
                        when {
                            this.isEmpty() -> {
                                Tools.showToast(Res.getStringById(R.string.text_empty_selection_elements), false)
                            }
                            else -> {
                                LocalNotificationManager.NotificationObject.CLEAR_STORAGE.saveTimeMadeAction()
                                var message = ""
                                val hasAppDataCacheCategory =
                                    StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.APP_DATA)
                                val hasLargestFilesCategory =
                                    StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.LARGEST_FILES)
                                val hasScreenshotsCategory =
                                    StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.SCREENSHOTS)
                                val hasDownloadsCategory =
                                    StorageTools.hasThisTypeInSelectedItems(trashItems, TrashType.Type.DOWNLOADS)
                                // The attention message appears only when its preference is on and
                                // APP_DATA, LARGEST_FILES, SCREENSHOTS or DOWNLOADS is selected.
                                // APP_DATA or LARGEST_FILES adds both the video and the photos
                                // labels.
                                if (Preferences.getBooleanPreference("PREFS_NEED_SHOW_ATTENTION_CLEARING_MEMORY_DIALOG") &&
                                    (hasAppDataCacheCategory || hasLargestFilesCategory || hasScreenshotsCategory || hasDownloadsCategory)
                                ) {
                                    if (hasAppDataCacheCategory || hasLargestFilesCategory) {
                                        message =
                                            "${message}${Res.getStringById(R.string.text_trash_list_video).lowercase(Locale.getDefault())}, ${
                                                Res.getStringById(R.string.photos).lowercase(Locale.getDefault())
                                            }, "
                                    }
                                    if (hasScreenshotsCategory) {
                                        message =
                                            "$message${Res.getStringById(R.string.text_trash_screenshots).lowercase(Locale.getDefault())}, "
                                    }
                                    if (hasDownloadsCategory) {
                                        message =
                                            "$message${Res.getStringById(R.string.text_trash_downloads).lowercase(Locale.getDefault())}, "
                                    }
                                    // Each lowercased label is followed by ", ", so dropping the
                                    // last two characters removes the trailing separator before
                                    // the text goes into the dialog string.
                                    message = if (message.isNotEmpty()) message.dropLast(2) else message
                                    view?.showMessage(
                                        Res.getStringFormatted(
                                            R.string.text_attention_clear_memory_dialog_message,
                                            message
                                        ).trim()
                                    ) {
                                        // this is the selected list from apply, and cleaning
                                        // starts only from the message's callback.
                                        startCleaning2(this)
                                    }
                                } else {
                                    startCleaning2(this)
                                }
                            }
                        }
                    }
            }
        }
        sendCustomAnalytics(
            LogBody(
                type = Type.click(),
                screenName = ScreenName.cleanerMemoryDetail(),
                category = Category.clearMemory(),
                label = Label1.clearMemoryButton(),
                log = getSelectedTypesText()
            ),
            true
        )
    }

    /**
     * Clears one app's cache, shows a toast and reports true or false through mCallback. If
     * executeWithCallbacks throws, the error is logged and mCallback is not called.
     */
    override fun clearCache(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        try {
            clearCacheAppsTask.executeWithCallbacks(listOf(pInfo), {
                Tools.showToast2(Res.getStringById(R.string.text_success_clear_cache))
                mCallback(true)
            },
            {
                Tools.showToast2(Res.getStringById(R.string.text_fail_clear_cache))
                mCallback(false)
            })
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! clearCache($pInfo)", t)
        }
    }

    /**
     * Progress callback from the accessibility manager. When nextApp is a ProcessInfo, its package
     * is stored in the cleared-cache database on the IO scheduler.
     */
    override fun showClearCacheProgress(cleanedSize: Long, realCleanedSize: Long, totalSize: Long, nextApp: Any) {
        Tools.logDebug(TAG, "progressServiceClearCacheOperation($cleanedSize, $realCleanedSize, $totalSize)")
        (nextApp as? ProcessInfo)?.let { processInfo ->
            clearedCacheAppDBRepository.insertAsync(ClearedCacheAppDB(packageName = processInfo.appPackage)).subscribeOn(Schedulers.io()).subscribe()
        }
        // Writes the cumulative sizes into the shared status. The label is appName, or the package
        // if appName is empty, or "" for other types. postValue sends the status to observers, and
        // the progress activity is updated as well. With no status present, only the database
        // insert happens.
        ClearTools.cleaningStatusLiveData.value?.apply {
            this.cleanedSize = cleanedSize
            this.realCleanedSize = realCleanedSize
            text = (nextApp as? ProcessInfo)?.let {
                (it.appName.ifEmpty { it.appPackage })
            } ?: ""
            ClearTools.cleaningStatusLiveData.postValue(this)
            PipProgressAccessibilityActivity.update(context, this)
        }
    }

    /**
     * Marks the shared status FINISH and reassigns it so observers are notified, the same way as
     * the empty branch of cleanHiddenCacheOrFinish.
     */
    override fun resetService() {
        Tools.logDebug(TAG, "finishServiceOperation()")
        ClearTools.cleaningStatusLiveData.value?.let {
            it.state = CleaningStatus.Companion.State.FINISH
            ClearTools.cleaningStatusLiveData.value = it
        }
    }

    override fun prepareNextApp() = Unit

    /**
     * Returns "" for anything that is not a ProcessInfo.
     */
    override fun getAppPackageName(app: Any): String = (app as? ProcessInfo)?.appPackage ?: ""

    /**
     * Returns 0 for null or for anything that is not a ProcessInfo.
     */
    override fun getAppCacheSize(app: Any?): Long = (app as? ProcessInfo)?.size ?: 0L

    /**
     * Linear search that returns the first ProcessInfo with a matching package, or null when none
     * matches.
     */
    override fun findAppByPackage(list: List<Any>, packageName: String): Any? {
        list.forEach {
            if ((it as? ProcessInfo)?.appPackage == packageName) {
                return it
            }
        }
        return null
    }

    /**
     * Stops the bulk deletion and the accessibility clearing; processQueue is left unchanged.
     */
    override fun stopCleaning() {
        clearTrashTask.cancel()
        ClearCacheAccessibilityManager.getInstance(this).stop()
    }

    /**
     * Falls back to the context from Res when no host activity is attached.
     */
    override val context: Context
        get() = view?.getHostActivity() ?: Res.getContext()

    fun refreshPremiumStatus() {
        PhUtils.refreshPremiumStatus()
    }

    override fun confirmExit(callback: () -> Unit) {
        // The exit callback runs only after findNewTrashTask completes.
        findNewTrashTask.executeWithCallback("") {
            callback()
        }
    }

    override fun reloadDataUnused() {
        // Once the permission is granted, the check reruns findTrash.
        checkStatisticsPermissionForUnusedApps()
    }

    override fun reloadDataCache() {
        checkStatisticsPermissionForCache()
    }

    /**
     * Undoes the selection after a declined or denied accessibility request. For a group, the
     * group flag and all its sub-items are set to unselected.
     */
    fun deselectSelectedItem() {
        // If selectedItem is null or of another type, only the final startAnalysis runs.
        when(selectedItem) {
            is InteriorItem -> {
                (selectedItem as? InteriorItem)?.run {
                    selected = false
                    updateView()
                    startAnalysis()
                }
            }
            is TrashExpandableItemInfo -> {
                (selectedItem as? TrashExpandableItemInfo)?.run {
                    model?.apply {
                        selected = false
                        updateView()
                    }
                    subItems.forEach { subItem ->
                        subItem.model?.apply {
                            selected = false
                            updateView()
                        }
                    }
                }
            }
        }
        startAnalysis()
    }

    /**
     * Handles results by request code; super.onActivityResult is called after every branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code -> {
                runRatingCallback()
            }
            ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code -> {
                // On return from the settings item screen, permissions are checked again and the
                // empty state is shown.
                checkStartingPermissions()
                view?.showEmptyState()
            }
            // result of the uninstall request started in clearNextApp()
            12345 -> {
                // For each pending app, sendStatusCleaning is called whatever the result, while
                // sendStatusRealCleaning is called only on RESULT_OK. The size is then reset and
                // the loop moves to the next app, even if the uninstall was cancelled.
                if (0L != uninstallingSize) {
                    ClearTools.sendStatusCleaning(uninstallingSize)
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            ClearTools.sendStatusRealCleaning(uninstallingSize)
                        }
                        Activity.RESULT_CANCELED -> {
                            Tools.logDebug(TAG, "-=RESULT_CANCELED=-")
                        }
                    }
                    uninstallingSize = 0L
                }
                clearNextApp()
            }
            ActivityRequestCode.FEW_SPACE_ACTIVITY.code -> {
                // Permissions are checked again only when the few-space screen returns RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    checkStartingPermissions()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // ClearCacheAccessibilityManager gets the chance to carry on its work when the screen
        // returns.
        ClearCacheAccessibilityManager.getInstance(this).tryProcessOnResume()
    }

    override fun onDestroy() {
        // The calculation is cancelled, its observers are removed for this lifecycle owner and the
        // accessibility manager is stopped, all before super.onDestroy.
        calculationSizeTrashTask.cancel()
        view?.getLifecycleOwner()?.let { calculationSizeTrashTask.statusLiveData.removeObservers(it) }
        ClearCacheAccessibilityManager.getInstance(this).stop()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Only the bulk deletion is cancelled when the screen stops; the accessibility manager is
        // stopped in onDestroy.
        clearTrashTask.cancel()
    }

    /**
     * Scan steps tracked in pendingAnalysisTypes; FIND_TRASH is the only one.
     */
    private enum class TypeActionCancelAnalysis {
        FIND_TRASH
    }
}
