/*
 * Runs the memory-cleaning detail screen. It loads trash found by FindTrashTask into the
 * expandable items list, answers questions about what is selected, and cleans the selection in two
 * stages. First clearTrashTask clears every selected item that is not hidden cache, then
 * startCleanerService hands any hidden-cache items to UserAccessibilityService or marks the shared
 * status finished. Progress travels through the LiveData from
 * ClearTools.getCleaningStatusLiveData, which this presenter both posts to and observes.
 * Permission chains report back through PermissionManager results keyed by two request codes, and
 * a pending callback can wait until the rating dialog closes.
 */
package code.ui.main_section_cleaner.memory_detail

import android.Manifest
import android.content.Intent

import androidx.lifecycle.Observer

import code.SuperCleanerApp
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.data.items.TrashInteriorItemInfo
import code.jobs.services.UserAccessibilityService
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindNewTrashTask
import code.jobs.task.cleaner.FindTrashTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenterSupportRatingDialog
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category1
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.consts.TypeSelectedItemForClean
import code.utils.interfaces.SupportRatingDialog
import code.utils.managers.IStoragePermission
import code.utils.managers.ManagerNotifications
import code.utils.managers.OverlayAndPiPViewManager
import code.utils.managers.PermissionManager
import code.utils.managers.RatingManager
import code.utils.managers.SessionManager
import code.utils.managers.StoragePermissionManager
import code.utils.tools.AccessibilityTools
import code.utils.tools.ClearTools
import code.utils.tools.ExpandableItemsProcessor
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R

import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.Locale

import kotlin.Pair

class CleanerMemoryDetailPresenter : BasePresenterSupportRatingDialog<CleanerMemoryDetailContract.View>, CleanerMemoryDetailContract.Presenter, IStoragePermission {

    /**
     * Clears the selected non-hidden-cache items in clearCacheItems. It is cancelled in
     * onStopPresenting and onPauseScreen, while clearCacheAppsTask below only serves the
     * single-process killProcess.
     */
    private val clearTrashTask: ClearCacheAppsTask
    private val findTrashTask: FindTrashTask
    private val findNewTrashTask: FindNewTrashTask
    private val api: Api

    private var clearCacheAppsTask: ClearCacheAppsTask
    /**
     * Created in onStartPresenting. Until then the null-safe check in onResumeScreen compares null
     * with true, so the screen asks for permission instead of searching.
     */
    private var storagePermissionManager: StoragePermissionManager? = null

    /**
     * Set by runAfterPermission only when the rating dialog is shown, and released once by
     * doCallbackAfterRating.
     */
    private var pendingRatingCallback: (() -> Unit)? = null
    /**
     * Holds the last clicked InteriorItem or TrashExpandableItemInfo, so deselectPendingItem can
     * undo its selection when a needed permission is refused or cancelled.
     */
    private var pendingItem: Any? = null
    /**
     * Set in clearCacheItems and read when the status finishes, to add the settings app cache size
     * that the trash search tracked apart.
     */
    private var isSettingsAppSelected = false

    /**
     * Backs the adapter; every selection query runs through StorageTools on this list. It is
     * replaced as a whole after each successful trash search.
     */
    private val items = ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()

    /**
     * These two codes let permissionResultObserver tell which permission chain a result belongs
     * to, so they must stay distinct.
     */
    private val activateHiddenCacheRequestCode = 2
    private val accessibilityRequestCode = 3

    constructor(clearTrashTask: ClearCacheAppsTask, findTrashTask: FindTrashTask, clearCacheAppsTask: ClearCacheAppsTask, findNewTrashTask: FindNewTrashTask, api: Api) : super() {
        this.clearTrashTask = clearTrashTask
        this.findTrashTask = findTrashTask
        this.clearCacheAppsTask = clearCacheAppsTask
        this.findNewTrashTask = findNewTrashTask
        this.api = api
    }

    override fun getApi(): Api = api


    /**
     * Sums the size of every selected item and formats it. For example, selections of 1048576 and
     * 524288 bytes give 1572864 for Res.formatSize. Any exception is logged and the formatted zero
     * size is returned.
     */
    override fun getTitle(): String {
        var cleaningSize: Long = 0
        try {
            val selectedItems = StorageTools.getSelectedItems(items, TypeSelectedItemForClean.ALL)
            var size: Long = 0
            for (processInfo in selectedItems) {
                size += processInfo.size
            }
            cleaningSize = size
        } catch (throwable: Throwable) {
            Tools.log(TAG, "ERROR!!! getCleaningMemorySize()", throwable)
        }

        return Res.formatSize(cleaningSize)
    }

    /**
     * Joins the string forms of the selected types in a fixed order, each followed by a comma
     * except DOWNLOADS. So CACHE plus THUMBNAILS yields "CACHE,THUMBNAILS," with a trailing comma,
     * and an empty selection yields an empty string.
     */
    fun getSelectedTypes(): String {
        val types = StringBuilder()
        val selectedItems = StorageTools.getSelectedItems(items, TypeSelectedItemForClean.ALL)
        if (!selectedItems.isEmpty()) {
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.CACHE)) {
                types.append(TrashType.Type.CACHE)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.HIDDEN_CACHE)) {
                types.append(TrashType.Type.HIDDEN_CACHE)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.APP_DATA)) {
                types.append(TrashType.Type.APP_DATA)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.LARGEST_FILES)) {
                types.append(TrashType.Type.LARGEST_FILES)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.DUPLICATE_FILES)) {
                types.append(TrashType.Type.DUPLICATE_FILES)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.SCREENSHOTS)) {
                types.append(TrashType.Type.SCREENSHOTS)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.THUMBNAILS)) {
                types.append(TrashType.Type.THUMBNAILS)
                types.append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.DOWNLOADS)) {
                types.append(TrashType.Type.DOWNLOADS)
            }
        }
        return types.toString()
    }

    override fun showProgress() {
        view?.close()
    }

    override fun showPermissionRequired() {
        view?.requestPermission()
    }

    /**
     * Reports false when no status has been posted yet, as before any cleaning in this process.
     */
    override fun isRunning(): Boolean {
        val cleaningStatus = ClearTools.getCleaningStatusLiveData().value
        return cleaningStatus != null && cleaningStatus.inProgress()
    }

    override fun hasSelectedItems(): Boolean {
        return !StorageTools.getSelectedItems(items, TypeSelectedItemForClean.ALL).isEmpty()
    }

    /**
     * With storage permission, switches the view to the first mode, shows loading and starts the
     * search. The success callback rebuilds the list, while a failure only logs and shows an
     * error. Without permission the view is asked to request it.
     */
    override fun onResumeScreen() {
        Tools.log(TAG, "findTrash()")

        if (storagePermissionManager?.hasPermission(view?.activity) == true) {
            view?.setMode(CleanerMemoryDetailContract.getModeFirst())
            view?.showLoading(true)
            findTrashTask.execute(true,
                Consumer<ArrayList<TrashType>> { trashItems ->
                    val hasSettingApp = Tools.hasSettingApp()

                    // Clearing first keeps repeated searches from stacking duplicate entries into
                    // the adapter list.
                    this.items.clear()
                    this.items.addAll(StorageTools.makeTrashList(trashItems, hasSettingApp = hasSettingApp))

                    view?.updateList(this.items)

                    // The settings-app info is shown only when the search found that app and the
                    // preference still asks for the notice.
                    if (hasSettingApp && Preferences.isNeedShowSettingAppInfo())
                        view?.showSettingAppInfo()
                },
                Consumer<Throwable> { throwable ->
                    Tools.logE(TAG, "ERROR!!! findTrashTask.execute()", throwable)
                    view?.showFindTrashError()
                }
            )
            findNewTrashTask.execute("")
        } else view?.requestPermission()
    }

    /**
     * Cancels any clearing still running, after the base class stops presenting.
     */
    override fun onStopPresenting() {
        super.onStopPresenting()
        clearTrashTask.cancel()
    }

    override fun onStartPresenting() {
        super.onStartPresenting()

        ManagerNotifications.cancelNotification(SuperCleanerApp.getAppContext(), 7)

        // Must exist before the permission check just below and before any later onResumeScreen,
        // which both rely on it.
        storagePermissionManager = StoragePermissionManager(this)

        if (!(storagePermissionManager!!.hasPermission(view?.activity))) view?.requestPermission()
        else view?.close()

        // Shows the last posted cleaned total at once, or 0 when nothing is posted yet, before the
        // observer below delivers updates.
        view?.showCleanedSize(Preferences.totalSizeMemoryAfterClearLiveData.value ?: 0)

        // Both observers are tied to the view's lifecycle owner; when the view gives no owner, no
        // updates are delivered.
        view?.getLifecycleOwner()?.let {
            Preferences.totalSizeMemoryAfterClearLiveData.observe(it, Observer { cleaned ->
                if (cleaned != null) {
                    view?.showCleanedSize(cleaned)
                }
            })

            ClearTools.getCleaningStatusLiveData().observe(it, Observer { cleaningStatus ->
                if (cleaningStatus != null) {
                    // On finish, the settings-app cache is added if needed and a CLEAR_MEMORY_FAST
                    // action is recorded. The cleaning-finished hook runs and the result log is
                    // sent with the selected types.
                    if (cleaningStatus.isFinished()) {
                        // the settings app cache is counted separately by the trash search
                        if (isSettingsAppSelected) {
                            val cleanedSize = FindTrashTask.getSettingsAppCacheSize()
                            cleaningStatus.realCleanedSize = cleaningStatus.realCleanedSize + cleanedSize
                            // Resetting stops the same settings cache size from being added to a
                            // later cleaning.
                            FindTrashTask.resetSettingsAppCacheSize()
                        }
                        // The rating action gets the size in KiB by integer division: 5242880
                        // bytes become 5120.
                        RatingManager.addTrueAction(TrueAction(TrueAction.Companion.Type.CLEAR_MEMORY_FAST, cleaningStatus.realCleanedSize / 1024))
                        Tools.onCleaningFinished()
                        sendLog(LogBody(
                            type = Type.RESULT(),
                            screenName = ScreenName.CLEANER_MEMORY(),
                            payload = "cleanedSize  = ${cleaningStatus.cleanedSize} realCleanedSize = ${cleaningStatus.realCleanedSize}",
                            extraInfo = getSelectedTypes() + ";hidden_cache is available = ${ClearTools.isAvailableHiddenCache()}" + ";hidden_cache is available = ${ClearTools.isAvailableHiddenCache()}" + ";isAccessibilityServiceEnabled = ${AccessibilityTools.isAccessibilityServiceEnabled()}"
                        ), true)
                    }
                    // Every non-null status reaches the view, whether in progress or finished.
                    view?.updateCleaningStatus(cleaningStatus)
                }
            })
        }

        // Results from permission screens are routed to permissionResultObserver, which continues
        // or retries the matching chain.
        PermissionManager.observeRequestResult(view?.getLifecycleOwner(), permissionResultObserver)

        // The opening type is logged only when the view provides one.
        view?.getOpeningAppType()?.let {
            SessionManager.logOpeningApp(this, it)
        }
    }

    override fun onDestroy() {
        PermissionManager.removeObservers(view?.getLifecycleOwner())
        super.onDestroy()
    }

    /**
     * Each resume asks PermissionManager to check any request it still holds as pending.
     */
    override fun onResume() {
        super.onResume()
        PermissionManager.checkPendingRequest()
    }

    /**
     * Stops any running clearing, then runs the same permission check and trash search as
     * onResumeScreen, so the list shows what is left.
     */
    override fun onPauseScreen() {
        clearTrashTask.cancel()
        onResumeScreen()
    }

    /**
     * Refreshes every item through ExpandableItemsProcessor and pushes the recomputed selected
     * size from getTitle. Selection handlers call it so the total follows each change.
     */
    override fun onDestroyScreen() {
        for (item in items) ExpandableItemsProcessor.makeUpdate(item)
        view?.updateCleaningSize(getTitle())
    }

    /**
     * Back press starts the hidden-cache permission chain with dialogs; once nothing is missing,
     * that chain reloads the trash list.
     */
    override fun onBackPressed() {
        checkActivateHiddenCachePermissions()
    }

    /**
     * Clears one process through clearCacheAppsTask, showing a toast and reporting true on success
     * or false on error. If execute itself throws, the error is only logged and mCallback is not
     * called.
     */
    override fun killProcess(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        try {
            clearCacheAppsTask.execute(
                listOf(pInfo),
                Consumer<Pair<Boolean, Long>> {
                    Tools.showToast(Res.getString(R.string.string_7f1102d4))
                    mCallback(true)
                },
                Consumer<Throwable> {
                    Tools.showToast(Res.getString(R.string.string_7f110267))
                    mCallback(false)
                }
            )
        } catch (throwable: Throwable) {
            Tools.log(TAG, "ERROR!!! clearCache($pInfo)", throwable)
        }
    }

    /**
     * The callback runs whenever findNewTrashTask delivers its Boolean, whatever its value.
     */
    override fun confirmClean(callback: () -> Unit) {
        findNewTrashTask.execute("",
            Consumer<Boolean> {
                callback()
            })
    }

    /**
     * Stage one of cleaning. The total comes from every passed item, hidden cache included: sizes
     * 100, 200 and 300 give a totalCleaningSize of 600. Only items without hidden cache go to
     * clearTrashTask, and stage two follows on success.
     */
    private fun clearCacheItems(selectedItems: ArrayList<ProcessInfo>) {
        view?.setMode(CleanerMemoryDetailContract.getModeSecond())
        ClearTools.getCleaningStatusLiveData().b(CleaningStatus(CleaningStatus.Companion.TypeWork.CLEAR_CACHE, totalCleaningSize = selectedItems.map { it.size }.sum()))

        val cleanedItems = StorageTools.getSelectedItems(items, TypeSelectedItemForClean.WITHOUT_HIDDEN_CACHE, true)
        // With only hidden cache selected, stage one has nothing to clear and stage two starts at
        // once.
        if (cleanedItems.isEmpty()) {
            startCleanerService()
        } else {
            // A selected package equal to the platform settings app turns on the extra size
            // bookkeeping done when the status finishes.
            val settingsApp = cleanedItems.filter { p -> "com.android.settings" == p.appPackage }
            isSettingsAppSelected = settingsApp.isNotEmpty()
            clearTrashTask.execute(
                cleanedItems,
                Consumer<Pair<Boolean, Long>> {
                    startCleanerService()
                },
                Consumer<Throwable> { throwable ->
                    Tools.logE(TAG, "ERROR!!! clearTrashTask.execute()", throwable)
                    // On error only the message is shown; startCleanerService is not called, so
                    // the hidden-cache stage does not start.
                    view?.showClearTrashError()
                }
            )
        }
    }

    /**
     * Cleaning starts directly in overlay mode, when no hidden cache is selected, or when that
     * preference reads false. Otherwise the hidden-cache dialog runs first and starts it on
     * confirmation.
     */
    private fun startCleaning(selectedItems: ArrayList<ProcessInfo>) {
        Tools.log(TAG, "startCleaning()")
        if (OverlayAndPiPViewManager.isOverlayMode()) {
            clearCacheItems(selectedItems)
        } else if (!StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.HIDDEN_CACHE)) {
            clearCacheItems(selectedItems)
        } else if (!Preferences.getBoolean("PREFS_ABOUT_CLEARING_HIDDEN_CACHE_DIALOG")) {
            clearCacheItems(selectedItems)
        } else {
            view?.showAboutClearingHiddenCacheDialog {
                clearCacheItems(selectedItems)
            }
        }
    }

    /**
     * Stage two. Selected hidden-cache items go to the accessibility service together with the
     * current status and the double-percent preference.
     */
    private fun startCleanerService() {
        val selectedItems = StorageTools.getSelectedItems(items, TypeSelectedItemForClean.ONLY_HIDDEN_CACHE, true)
        if (selectedItems.isNotEmpty()) {
            val doublePercent = Preferences.getDoublePercent()
            UserAccessibilityService.startClearHiddenCache(
                view?.activity,
                0,
                selectedItems,
                ClearTools.getCleaningStatusLiveData().value,
                doublePercent)
        } else {
            // With no hidden cache, the status is set to FINISH and handed back to b, which
            // reaches the finished branch of the observer in onStartPresenting.
            val cleaningStatus = ClearTools.getCleaningStatusLiveData().value
            if (cleaningStatus != null) {
                cleaningStatus.state = CleaningStatus.Companion.State.FINISH
                ClearTools.getCleaningStatusLiveData().b(cleaningStatus)
            }
        }
    }

    /**
     * Checks the background-start and usage-statistics permissions under
     * activateHiddenCacheRequestCode.
     */
    private fun checkActivateHiddenCachePermissions(force: Boolean = true) {
        Tools.log(TAG, "checkActivateHiddenCachePermissions($force)")

        val permissionInfo = PermissionManager.checkPermissions(
            activateHiddenCacheRequestCode,
            PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
            PermissionManager.PermissionRequestType.GET_STATISTICS_PERMISSION
        )
        // EMPTY means nothing is missing, so the chain ends by reloading the trash list.
        if (PermissionManager.PermissionRequestType.EMPTY == permissionInfo.type) onResumeScreen()
        else {
            val activity = view?.activity
            val requestCode = view?.getActivityRequestCode()
            // Without force, and with both an activity and a request code, the missing
            // permission's action runs directly. In every other case an explanatory dialog for
            // that type is shown, carrying the same action.
            if (!force && activity != null && requestCode != null) {
                val function = permissionInfo.action
                function?.invoke(activity, requestCode)
            } else {
                when (permissionInfo.type) {
                    PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION ->
                        view?.showStartActivityFromBackgroundPermissionDialog(permissionInfo.action)
                    PermissionManager.PermissionRequestType.GET_STATISTICS_PERMISSION ->
                        view?.showStatisticsPermissionDialog(permissionInfo.action)
                    else -> {}
                }
            }
        }
    }

    /**
     * The list of permissions depends on the mode. Overlay mode adds the overlay permission, PiP
     * mode adds the PiP permission, and both end with the cleaner accessibility service. Overlay
     * is tested first when both modes report true.
     */
    private fun checkStartCleanerAccessibilityService(force: Boolean = true) {
        Tools.log(TAG, "checkStartCleanerAccessibilityService($force)")

        val permissionInfo =
            when {
                OverlayAndPiPViewManager.isOverlayMode() -> PermissionManager.checkPermissions(accessibilityRequestCode,
                    PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                    PermissionManager.PermissionRequestType.GET_OVERLAY_PERMISSION,
                    PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
                )
                OverlayAndPiPViewManager.isPiPMode() -> PermissionManager.checkPermissions(accessibilityRequestCode,
                    PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                    PermissionManager.PermissionRequestType.GET_PIP_PERMISSION,
                    PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
                )
                else -> PermissionManager.checkPermissions(accessibilityRequestCode,
                    PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                    PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
                )
            }
        // When all are granted nothing happens here; the item simply stays selected.
        if (PermissionManager.PermissionRequestType.EMPTY != permissionInfo.type) {
            val activity = view?.activity
            val requestCode = view?.getActivityRequestCode()
            if (!force && activity != null && requestCode != null) {
                val function = permissionInfo.action
                function?.invoke(activity, requestCode)
            } else {
                when (permissionInfo.type) {
                    PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION ->
                        view?.showStartActivityFromBackgroundPermissionDialog(permissionInfo.action)
                    PermissionManager.PermissionRequestType.GET_OVERLAY_PERMISSION ->
                        view?.showOverlayPermissionDialog(permissionInfo.action)
                    PermissionManager.PermissionRequestType.GET_PIP_PERMISSION ->
                        view?.showPiPPermissionDialog(permissionInfo.action)
                    PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE ->
                        view?.showAccessibilityServiceDialog(permissionInfo.action)
                    else -> {}
                }
            }
        }
    }

    /**
     * Continues whichever chain matches the request code. A null result returns early, skipping
     * the reset at the end.
     */
    private val permissionResultObserver: Observer<PermissionManager.PermissionRequestResult> = Observer { result ->
        if (result == null) {
            return@Observer
        }

        // A denial offers a retry that runs the chain without force, which invokes the action
        // directly. A grant re-runs the chain with force to reach the next missing permission or
        // the final reload.
        if (result.requestCode == activateHiddenCacheRequestCode) {
            if (!result.isGranted) view?.showRetryPermissionDialog {
                checkActivateHiddenCachePermissions(false)
            }
            else checkActivateHiddenCachePermissions()
        } else if (result.requestCode == accessibilityRequestCode) {
            // A denied accessibility-related permission also unselects the pending item before the
            // retry is offered.
            if (!result.isGranted) {
                deselectPendingItem()
                view?.showRetryPermissionDialog {
                    checkStartCleanerAccessibilityService(false)
                }
            } else checkStartCleanerAccessibilityService()
        }

        // Runs for every non-null result, including codes that match neither chain.
        PermissionManager.resetRequest()
    }

    // a zero value means the info dialog for this type has not been shown yet
    private fun showTypeInfoIfNeeded(type: TrashType.Type, callback: (() -> Unit)? = null) {
        var needPermissions = false
        when (type) {
            TrashType.Type.HIDDEN_CACHE -> {
                if (Preferences.getHiddenCacheTime() == 0L)
                    needPermissions = true
            }
            TrashType.Type.APP_DATA -> {
                if (Preferences.getAppDataTime() == 0L)
                    needPermissions = true
            }
            TrashType.Type.LARGEST_FILES -> {
                if (Preferences.getLargestFilesTime() == 0L)
                    needPermissions = true
            }
            TrashType.Type.DUPLICATE_FILES -> {
                if (Preferences.getDuplicateFilesTime() == 0L)
                    needPermissions = true
            }
            TrashType.Type.SCREENSHOTS -> {
                if (Preferences.getScreenshotsTime() == 0L)
                    needPermissions = true
            }
            TrashType.Type.THUMBNAILS -> {
                if (Preferences.getThumbnailsTime() == 0L)
                    needPermissions = true
            }
            TrashType.Type.DOWNLOADS -> {
                if (Preferences.getDownloadsTime() == 0L)
                    needPermissions = true
            }
            else -> {}
        }

        // The callback runs at once when no dialog is needed, and for types not listed above such
        // as CACHE; otherwise it is passed to the dialog.
        if (needPermissions) {
            view?.showTrashTypeInfoDialog(type, callback)
        } else callback?.invoke()
    }

    /**
     * An InteriorItem is unselected. For an expandable item, its model and every sub-item are
     * unselected. Sub-items must be TrashInteriorItemInfo or the cast throws.
     */
    fun deselectPendingItem() {
        // With no pending item, only the size refresh at the end runs. The InteriorItem branch
        // refreshes twice.
        if (pendingItem != null) {
            when (pendingItem) {
                is InteriorItem -> {
                    val item = pendingItem as InteriorItem
                    item.selected = false
                    item.updateView()
                    onDestroyScreen()
                }
                is TrashExpandableItemInfo -> {
                    val item = pendingItem as TrashExpandableItemInfo
                    val expandedItem = item.model
                    if (expandedItem != null) {
                        expandedItem.selected = false
                        expandedItem.updateView()
                    }

                    // Iterates over a copied list of sub-items.
                    for (subItem in (pendingItem as TrashExpandableItemInfo).subItems.toList()) {
                        val subExpandedItem = (subItem as TrashInteriorItemInfo).model
                        if (subExpandedItem != null) {
                            subExpandedItem.selected = false
                            subExpandedItem.updateView()
                        }
                    }
                }
            }
        }
        // Recomputes sizes so the title follows the removed selection.
        onDestroyScreen()
    }

    /**
     * Clearing after the call means each stored callback runs at most once.
     */
    private fun doCallbackAfterRating() {
        Tools.log(TAG, "doCallbackAfterRating($pendingRatingCallback)")
        pendingRatingCallback?.invoke()
        pendingRatingCallback = null
    }

    /**
     * Runs the callback at once unless the last cleaning finished, the rating dialog is due and
     * the activity implements SupportRatingDialog. In that case the callback waits for the rating
     * outcome.
     */
    override fun runAfterPermission(callback: () -> Unit) {
        val status = ClearTools.getCleaningStatusLiveData().value
        if (status != null && status.isFinished()) {
            if (RatingManager.needShowRatingDialog()) {
                val activity = view?.activity as? SupportRatingDialog
                if (activity != null) {
                    pendingRatingCallback = callback
                    RatingManager.showRatingDialog(activity, true)
                } else callback()
            } else callback()
        } else callback()
    }

    /**
     * On Marshmallow or higher without storage permission, it shows a rationale or requests the
     * permission and does not clean. Otherwise an empty selection gives a toast, and a selection
     * goes to startCleaning, with an attention dialog first for some types.
     */
    override fun clickOnClear() {
        if (!StoragePermissionManager.checkStoragePermission() && Tools.isMarshmallowOrHigher()) {
            val activity = view?.activity
            if (activity != null && activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                StoragePermissionManager.showRationale(view?.activity)
            else StoragePermissionManager.requestPermission(view?.activity)
        } else {
            val selectedItems = StorageTools.getSelectedItems(items, TypeSelectedItemForClean.ALL)

            if (selectedItems.isEmpty()) {
                Tools.showToast(Res.getString(R.string.string_7f110259), false)
            } else {
                val isFileMediaPermissionsNeeded = StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.APP_DATA)
                val isAppDataPermissionNeeded = StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.LARGEST_FILES)
                val isScreenshotsPermissionsNeeded = StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.SCREENSHOTS)
                val isDownloadsPermissionsNeeded = StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.DOWNLOADS)
                // Only APP_DATA, LARGEST_FILES, SCREENSHOTS and DOWNLOADS lead to the attention
                // dialog; cache types alone clean without it.
                val hasSelectedItemsFromPermissions = isFileMediaPermissionsNeeded || isAppDataPermissionNeeded ||
                                                      isScreenshotsPermissionsNeeded || isDownloadsPermissionsNeeded
                // The preference, false by default, turns the dialog off once set.
                if (!Preferences.getBoolean("PREFS_NOT_NEED_SHOW_ATTENTION_CLEARING_MEMORY_DIALOG", false) && hasSelectedItemsFromPermissions) {
                    var res = ""

                    // APP_DATA and LARGEST_FILES add the same two words, so selecting both still
                    // adds them once. With screenshots and downloads also selected, four lowercase
                    // words are joined with ", ".
                    if (isFileMediaPermissionsNeeded || isAppDataPermissionNeeded) {
                        res += Res.getString(R.string.string_7f110303).toLowerCase(Locale.getDefault()) + ", " + Res.getString(R.string.string_7f11019d).toLowerCase(Locale.getDefault()) + ", "
                    }
                    if (isScreenshotsPermissionsNeeded) {
                        res += Res.getString(R.string.string_7f110306).toLowerCase(Locale.getDefault()) + ", "
                    }
                    if (isDownloadsPermissionsNeeded) {
                        res += Res.getString(R.string.string_7f1102f3).toLowerCase(Locale.getDefault()) + ", "
                    }

                    // drop the trailing ", "
                    if (res.isNotEmpty()) res = res.substring(0, res.length - 2)
                    // The joined list is placed into a template string, and the first letter of
                    // the result is capitalized for the dialog.
                    res = Res.getString(R.string.string_7f110210, res)
                    view?.showAttentionDialog(res.capitalize()) {
                        startCleaning(selectedItems)
                    }
                } else startCleaning(selectedItems)
            }
        }

        // The action log is sent in every branch, even when only storage permission was requested.
        sendLog(LogBody(
            type = Type.ACTION(),
            screenName = ScreenName.CLEANER_MEMORY(),
            category1 = Category1.CLEANER(),
            label1 = Label1.BEFORE_CLEANING(),
            payload = getSelectedTypes(),
            extraInfo = "hidden_cache is available = ${ClearTools.isAvailableHiddenCache()};isAccessibilityServiceEnabled = ${AccessibilityTools.isAccessibilityServiceEnabled()}"
        ), true)
    }

    /**
     * Releases any callback held back by runAfterPermission.
     */
    override fun startCleaning2() {
        Tools.log(TAG, "processCancelRatingDialog($pendingRatingCallback)")
        doCallbackAfterRating()
    }

    override fun selectTab(position: Int) {
        Tools.log(TAG, "processSetRating($position, $pendingRatingCallback)")
        // Any position other than 5 releases the held callback; position 5 keeps it waiting.
        if (position != 5) doCallbackAfterRating()
    }

    /**
     * The size refresh runs before the type info dialog. The item becomes pending after the
     * dialog, or at once, whatever its type.
     */
    override fun onInteriorItemClicked(item: InteriorItem) {
        Tools.log(TAG, "onSelectInteriorItem($item)")
        onDestroyScreen()
        showTypeInfoIfNeeded(item.trashType) {
            pendingItem = item
            // Only a hidden-cache item that is now selected needs the accessibility permission
            // chain.
            if (item.isHiddenCache() && item.selected) {
                checkStartCleanerAccessibilityService()
            }
        }
    }

    /**
     * Unlike the interior-item handler, the item becomes pending only when its model is selected.
     */
    override fun onTrashItemInfoClicked(item: TrashExpandableItemInfo) {
        Tools.log(TAG, "onSelectExpandableHiddenCacheItem($item)")
        onDestroyScreen()
        showTypeInfoIfNeeded(TrashType.Type.HIDDEN_CACHE) {
            val hiddenModel = item.model
            if (hiddenModel != null && hiddenModel.selected) {
                pendingItem = item
                checkStartCleanerAccessibilityService()
            }
        }
    }

    /**
     * The info dialog gets no callback, so the size refresh runs straight away rather than after
     * the dialog.
     */
    override fun onExpandableItemClicked(item: ExpandableItem) {
        Tools.log(TAG, "onSelectExpandableItem($item)")
        showTypeInfoIfNeeded(item.trashItem.trashType)
        onDestroyScreen()
    }

    /**
     * On confirmation, force checks the storage permission and otherwise shows the rationale.
     * Nothing happens if the view is gone by then.
     */
    override fun onShowInfoStoragePermissionDialog(force: Boolean) {
        view?.showStoragePermissionInfoDialog(force) {
            val currentView = view
            if (currentView != null) {
                when {
                    force -> StoragePermissionManager.checkStoragePermission(currentView.activity)
                    else -> StoragePermissionManager.showRationale(currentView.activity)
                }
            }
        }
    }

    /**
     * A cancelled permission dialog resets the request. The background-start, accessibility,
     * overlay and PiP types also unselect the pending item, while other types such as statistics
     * leave the selection as it is.
     */
    override fun onPermissionResult(permissionRequestType: PermissionManager.PermissionRequestType) {
        Tools.log(TAG, "cancelRequestPermissions(${permissionRequestType.name})")
        PermissionManager.resetRequest()
        when (permissionRequestType) {
            PermissionManager.PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
            PermissionManager.PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE,
            PermissionManager.PermissionRequestType.GET_OVERLAY_PERMISSION,
            PermissionManager.PermissionRequestType.GET_PIP_PERMISSION -> {
                deselectPendingItem()
            }
            else -> {
            }
        }
    }

    /**
     * Returning from the rating store releases the held callback, and returning from a settings
     * item reloads and refreshes the list. The base class handles every result afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code) {
            doCallbackAfterRating()
        } else if (requestCode == ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code) {
            onResumeScreen()
            view?.refresh()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
