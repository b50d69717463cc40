/*
 * Drives the battery optimizer detail screen. On creation it shows an analyzing state, subscribes
 * to two LiveData streams and scans through BatteryAnalyzingTask. The scan result fills
 * adapterItems, which the view shows and from which the selected ProcessInfo items are read. When
 * optimization starts, makeOptimization publishes a starting CleaningStatus to the static
 * BatteryOptimizationTask LiveData. All later stages update that same value: the batch task, the
 * accessibility force-stop progress callbacks and the finish marker. Smart mode is a stored
 * preference, and it can only stay on while every required permission is granted.
 */
package code.ui.main_section_battery_optimizer.detail

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.Observer

import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.database.app.IgnoredListAppDB
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDB
import code.data.database.app.StoppedAppDBRepository
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.jobs.task.battery.BatteryAnalyzingTask
import code.jobs.task.battery.BatteryOptimizationTask
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.manager.FindNextActionTask
import code.network.api.Api
import code.ui.base.BasePresenter
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailContract.Companion.State
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.isLoggingEnabled
import code.utils.consts.TypeSelectedItemForAcceleration
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.IPermissionLogicCode
import code.utils.permissions.Permission
import code.utils.permissions.PermissionManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import code.utils.tools.AccelerateTools
import code.utils.tools.ExpandableItemsProcessor
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R
import com.belreren.clear_cache_accessibility_service.ClearCacheAccessibilityManager
import com.belreren.clear_cache_accessibility_service.IForceStopAccessibilityService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Passes itself to ClearCacheAccessibilityManager.getInstance, so the force-stop phase reports
 * back through the overrides of this class.
 */
class BatteryOptimizerDetailPresenter(
        override val api: Api,
        private val batteryAnalyzingTask: BatteryAnalyzingTask,
        private val batteryOptimizationTask: BatteryOptimizationTask,
        private var clearCacheAppsTask: ClearCacheAppsTask,
        private var findNextAction: FindNextActionTask,
        private var stoppedAppDBRepository: StoppedAppDBRepository,
        private val ignoredListAppDBRepository: IgnoredListAppDBRepository
) : BasePresenter<BatteryOptimizerDetailContract.View>(),
        BatteryOptimizerDetailContract.Presenter, IForceStopAccessibilityService {

    /**
     * Its only value goes to tryCancelAnalysis, which uses just its name in a log line.
     */
    private enum class TypeActionCancelAnalysis {
        FIND_OPTIMIZATION
    }

    override fun prepareNextApp() = Unit

    /**
     * Returns an empty string when app is not a ProcessInfo or its appPackage is null.
     */
    override fun getAppPackageName(app: Any) = (app as? ProcessInfo)?.appPackage ?: ""
    /**
     * Collects the ignore-list insert subscriptions created by forceStopPackage.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.BATTERY.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.POWER_CONNECTION.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.REMINDER.id)

        // Stays visible until onOptimizationItemsFound reaches cancelAnalysis, which replaces it
        // with the items or empty state.
        view?.showState(State.ANALYZING_DATA)
        // The observers are tied to the view's lifecycle owner; when the view or its owner is
        // null, no observer is registered and status changes go unseen.
        view?.getLifecycleOwner()?.let { lifecycleOwner ->
            BatteryOptimizationTask.getStatusLiveData().observe(lifecycleOwner, Observer(::onAccelerationStatusChanged))
            findNextAction.getStatusLiveData().observe(lifecycleOwner, Observer(::onTrueActionChanged))
        }

        // The let returns Unit whenever the cast succeeds, so the run branch executes only when
        // the view is not an IPermissionLogicCode. The scan is skipped only when the view reports
        // its own permission request logic.
        view?.showOptimizeButtonCount()
        (view as? IPermissionLogicCode)?.let { item ->
            if (!item.hasPermissionRequestLogic()) {
                rescan()
            }
        } ?: run {
            rescan()
        }

        // Only stored when the view reports an opening type; getTotalSize depends on the same
        // value.
        view?.getOpeningAppType()?.let { openingAppType -> SessionManager.setOpeningAppType(this, openingAppType) }

        // The stored flag is recomputed on every creation. For example, with the preference true
        // but the statistics permission revoked, buildRequiredPermissions is non-empty, so false
        // is written back and the toggle turns off.
        changeStateSmartBatteryOptimization(
                smartBatteryOptimizationEnabled = Preferences.isSmartBatteryOptimization() && buildRequiredPermissions().isEmpty()
        )
        // The result arrives through the getStatusLiveData observer registered above and ends in
        // onTrueActionChanged.
        findNextAction.execute(TrueAction.Companion.Type.BATTERY_OPTIMIZATION)
    }

    /**
     * Включает умную оптимизацию батареи (с запросом разрешений) или выключает её.
     *
     * @param check `true`, если нужно включить умную оптимизацию, `false`, если выключить.
     */
    override fun setAllSelected(check: Boolean) {
        Tools.logDebug(TAG, "processChangeSmartOptimization($check)")
        if (check)
            smartOptimizationBatteryPermissions()
        else
            changeStateSmartBatteryOptimization(false)
    }

    /**
     * Captures the accessibility grant before the request starts. If it was already on, the grant
     * leads to a confirmation dialog whose answer becomes the flag; otherwise the flag is set to
     * true directly. Denial writes false. When permissionManager is null, nothing is requested and
     * the flag is unchanged.
     */
    private fun smartOptimizationBatteryPermissions() {
        Tools.logDebug(TAG, "smartOptimizationBatteryPermissions()")
        val snackBarRequesterForAccessibilityServiceIsEnabled =
                PermissionType.ACCESSIBILITY_SERVICE.isGranted(view?.getHostActivity())
        permissionManager
                ?.startRequest(
                        requestCode = ActivityRequestCode.BATTERY_OPTIMIZATION_ACTIVITY,
                        logicCode = PermissionRequestLogic.BATTERY_PERMISSION_REQUEST_LOGIC_CODE,
                        callback = ::smartOptimizationBatteryPermissions
                )
                ?.withPermissions(*buildRequiredPermissions())
                ?.requestPermissions(
                        onGranted = {
                            if (snackBarRequesterForAccessibilityServiceIsEnabled)
                                view?.onShowAboutTurnOnSmartOptimizationDialog(::applyConfirmedOptimizationState)
                            else
                                changeStateSmartBatteryOptimization(true)
                        },
                        onDenied = { changeStateSmartBatteryOptimization(false) }
                )
    }

    /**
     * Builds all four permissions with their reason texts and keeps only the ones not yet granted.
     * An empty array therefore means smart optimization has everything it needs.
     */
    private fun buildRequiredPermissions(): Array<Permission> =
            PermissionManager.filterNotGranted(
                    ctx = Res.getContext(),
                    permissions =
                    *arrayOf(
                            PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(
                                    reasonText = Res.string(R.string.start_activity_from_background_permission_reason)
                            ),
                            PermissionType.STATISTICS.makePermission(
                                    reasonText = Res.string(R.string.optimization_battery_statistics_permission_reason)
                            ),
                            PermissionType.PIP_OR_OVERLAY.makePermission(
                                    reasonText = Res.string(R.string.pip_or_overlay_permission_reason)
                            ),
                            PermissionType.ACCESSIBILITY_SERVICE.makePermission(
                                    reasonText = Res.string(
                                            R.string.text_on_force_stop_accessibility_permission,
                                            Res.string(R.string.clear_cache_accessibility_service_label)
                                    )
                            )
                    )
            )


    /**
     * Used as the dialog callback, so the user's yes or no is stored as the smart optimization
     * flag.
     */
    private fun applyConfirmedOptimizationState(isConfirmed: Boolean) {
        changeStateSmartBatteryOptimization(isConfirmed)
    }

    /**
     * This is the only place in the presenter that writes the smart flag, and it keeps the
     * preference and the view's select-all toggle in step.
     */
    private fun changeStateSmartBatteryOptimization(smartBatteryOptimizationEnabled: Boolean) {
        Tools.logDebug(TAG, "changeStateSmartBatteryOptimization($smartBatteryOptimizationEnabled)")
        Preferences.setSmartBatteryOptimization(smartBatteryOptimizationEnabled)
        view?.setSelectAllState(smartBatteryOptimizationEnabled)
    }

    /**
     * Despite its name, this clears the cache of the single given process and reports true on
     * success and false on failure through mCallback. A synchronous exception from
     * executeWithCallbacks is only logged, and mCallback is not called in that case.
     */
    override fun toggleProcessSelection(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {

        try {
            clearCacheAppsTask.executeWithCallbacks(listOf(pInfo),
                    { itemsCleaned -> onClearCacheSuccess(mCallback, itemsCleaned) },
                    { fail -> onClearCacheError(mCallback, fail) })
        } catch (error: Throwable) {

            Tools.logErrorWithThrowable(TAG, "ERROR!!! clearCache($pInfo)", error)
        }

    }

    /**
     * Shows the success toast before the caller's callback runs.
     */
    private fun onClearCacheSuccess(mCallback: (Boolean) -> Unit, itemsCleaned: Boolean?) {
        Tools.showToast2(Res.string(R.string.text_success_clear_cache))
        mCallback(true)
    }

    private fun onClearCacheError(mCallback: (Boolean) -> Unit, fail: Throwable) {
        Tools.showToast2(Res.string(R.string.text_fail_clear_cache))
        mCallback(false)
    }



    private fun tryCancelAnalysis(typeAction: TypeActionCancelAnalysis) {
        Tools.logDebug(TAG, "tryCancelAnalysis(${typeAction.name})")
        cancelAnalysis()
    }

    /**
     * Picks the state from the first adapter item only. For example, a first group holding 3
     * processes gives STATE_SHOW_ITEMS, while no items or an empty processList gives
     * STATE_SHOW_EMPTY_ITEMS.
     */
    private fun cancelAnalysis() {
        Tools.logDebug(TAG, "cancelAnalysis()")
        view?.showState(
                if ((adapterItems.firstOrNull()?.model as ExpandableItem?)?.trashItem?.processList?.isNotEmpty() == true)
                    State.STATE_SHOW_ITEMS
                else
                    State.STATE_SHOW_EMPTY_ITEMS)
    }

    /**
     * Recomputes every group through ExpandableItemsProcessor.makeUpdate, then refreshes the
     * selected count shown on the optimize button.
     */
    override fun loadItems() {
        adapterItems.forEach {
            ExpandableItemsProcessor.makeUpdate(it)
        }
        view?.showOptimizeButtonCount()
    }

    override fun excludeInteriorItem(model: InteriorItem) {
        loadItems()
        lastModel = model
    }

    /**
     * Remembers the model only when it was selected; the refresh happens either way.
     */
    override fun removeTrashItem(model: TrashExpandableItemInfo) {
        loadItems()
        if (model.model?.selected == true) {
            lastModel = model
        }
    }

    /**
     * Counts selected process items across every group with the ALL filter, the same filter
     * refreshSummary uses.
     */
    override fun getItemCount(): Int {
        return AccelerateTools.getSelectedItems(adapterItems, TypeSelectedItemForAcceleration.ALL).size
    }

    private fun findOptimization() {
        Tools.logDebug(TAG, "findOptimization()")
        batteryAnalyzingTask
                .executeWithCallbacks(
                        Pair(false, true),
                        ::onOptimizationItemsFound,
                        ::onFindOptimizationError
                )
    }

    /**
     * Replaces the whole list rather than merging, so earlier selections are lost on every rescan.
     * isAdvancedList depends on the first type only: 2 processes give true, and 1 or 0 give false.
     */
    private fun onOptimizationItemsFound(result: List<TrashType>) {
        adapterItems.clear()
        adapterItems.addAll(
                StorageTools.makeTrashList(
                        list = result,
                        type = 1,
                        isAdvancedList = (result.firstOrNull()?.processList?.size ?: 0) > 1
                )
        )

        // Items versus empty view is decided by the first TrashType's process count, matching the
        // check in cancelAnalysis.
        if ((result.firstOrNull()?.processList?.size ?: 0) > 0) {

            view?.showItems(adapterItems)
        } else {
            view?.showEmptyState()
        }

        tryCancelAnalysis(TypeActionCancelAnalysis.FIND_OPTIMIZATION)
    }

    /**
     * Only the loading indicator is hidden; adapterItems and the current state stay as they were.
     */
    private fun onFindOptimizationError(error: Throwable) {
        view?.hideLoading()
    }

    // Последняя сохранённая модель
    private var lastModel: Any? = null

    /**
     * Добавляет указанный пакет в список игнорируемых приложений.
     * Сохраняет модель в ignoredListAppDBRepository.
     *
     * @param pkgName Идентификатор пакета (package name).
     */
    override fun forceStopPackage(pkgName: String) {

        // Создание объекта для сохранения в базу данных
        val ignoredListAppDB = IgnoredListAppDB().apply {
            packageName = pkgName // Устанавливаем идентификатор пакета
        }

        // Сохранение модели в базу данных
        disposables.add(
                ignoredListAppDBRepository.insertAsync(ignoredListAppDB)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { insertedItemId -> onAddAppToIgnoreListSuccess(pkgName, insertedItemId) },
                                { error -> onAddAppToIgnoreListError(pkgName, error) }
                        )
        )
    }

    /**
     * Runs on the main thread because forceStopPackage observes on AndroidSchedulers.mainThread.
     * Success leads to refreshItems, which shows progress and runs a fresh scan.
     */
    private fun onAddAppToIgnoreListSuccess(pkgName: String, insertedItemId: Long) {
        Tools.logInfo(TAG, "addAppToIgnoreList($pkgName success")
        refreshItems()
    }

    /**
     * A failed insert is only logged; no rescan follows.
     */
    private fun onAddAppToIgnoreListError(pkgName: String, error: Throwable) {
        Tools.logErrorWithThrowable(TAG, "ERROR: addAppToIgnoreList($pkgName)", error)
    }

    /**
     * The preference read depends on whether the view reports an opening app type; null falls back
     * to the default total.
     */
    override fun getTotalSize(): Long =
            when (view?.getOpeningAppType()) {
                null -> Preferences.getTotalSizeDefault()
                else -> Preferences.getTotalSizeForOpeningType()
            }

    private fun startOptimization(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "startOptimization(${allSelectedItems.size})")
        // The smart path passes through up to two optional steps, an interstitial and
        // runWhenReady, gated by preference flags. Both paths end in makeOptimization.
        if (Preferences.isSmartBatteryOptimization()==true) {
            // Smart mode first passes through the preference-gated attention and about dialogs;
            // without smart mode optimization begins at once.
            confirmAttentionForceStop(allSelectedItems)
        } else
            tryShowAdAndMakeOptimization(allSelectedItems)
    }

    private fun tryShowAdAndMakeOptimization(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "tryShowAdAndMakeOptimization()")
        makeOptimization(allSelectedItems)
    }

    /**
     * When the flag is true, the flow continues only from the dialog callback, so dismissing
     * without confirming stops it here. With both dialog flags true, the user sees two dialogs in
     * sequence.
     */
    private fun confirmAttentionForceStop(allSelectedItems: ArrayList<ProcessInfo>) {
        if (Preferences.getBooleanValue("PREFS_ATTENTION_BATTERY_OPTIMIZATION_FORCE_STOP_DIALOG"))
            view?.onShowAttentionOptimizationForceStopDialog {
                confirmAboutBatteryForceStop(allSelectedItems)
            }
        else confirmAboutBatteryForceStop(allSelectedItems)
    }

    private fun confirmAboutBatteryForceStop(allSelectedItems: ArrayList<ProcessInfo>) {
        if (Preferences.getBooleanValue("PREFS_ABOUT_BATTERY_OPTIMIZATION_FORCE_STOP_DIALOG"))
            view?.onShowAboutOptimizationForceStopDialog {
                tryShowAdAndMakeOptimization(allSelectedItems)
            }
        else tryShowAdAndMakeOptimization(allSelectedItems)
    }

    /**
     * This is the entry point that starts optimization. It saves the BATTERY notification action
     * time first; with nothing selected it only shows a toast.
     */
    override fun refreshSummary() {
        val allSelectedItems =
                AccelerateTools.getSelectedItems(adapterItems, TypeSelectedItemForAcceleration.ALL)

        if (allSelectedItems.isNotEmpty()) {
            LocalNotificationManager.NotificationObject.BATTERY.saveTimeMadeAction()
            // The cast works because the Kotlin standard library's toMutableList returns an
            // ArrayList.
            startOptimization(allSelectedItems.toMutableList() as ArrayList<ProcessInfo>)
        } else
            Tools.showToast2(Res.string(R.string.text_empty_selection_apps), false)
    }

    /**
     * Switches the view to the optimization state and seeds the shared status before any task
     * runs.
     */
    private fun makeOptimization(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "makeOptimization(${allSelectedItems.size})")
        Preferences.saveLastBatteryOptimizationTime()
        view?.showState(State.STATE_OPTIMIZATION)
        // Published before any task runs, so observers see the count at once. For example, 5
        // selected apps give totalSize = 5.
        BatteryOptimizationTask.getStatusLiveData().value =
                Pair(CleaningStatus(
                        typeWork = CleaningStatus.Companion.TypeWork.BATTERY_OPTIMIZATION,
                        totalSize = allSelectedItems.size.toLong()
                ), null)

        // Smart mode runs in two phases: the batch task gets the items that need no force stop,
        // then forceStopSelectedItems handles the rest. When the first phase has nothing to do, it
        // goes straight to force stop.
        if (Preferences.isSmartBatteryOptimization()==true) {
            val selectedItems =
                    AccelerateTools.getSelectedBatteryAndCoolingItems(
                            adapterItems,
                            TypeSelectedItemForAcceleration.WITHOUT_FORCE_STOP,
                            true
                    ).toMutableList() as ArrayList<ProcessInfo>

            if (selectedItems.isNotEmpty()) {
                batteryOptimizationTask.executeWithCallbacks(
                        selectedItems,
                        ::onSelectedItemsCleaned,
                        ::onSelectedItemsCleanError
                )
            } else forceStopSelectedItems()
        } else {
            // Without smart mode, every selected item goes to the batch task in one call, and
            // either outcome ends in markOptimizationFinished.
            val selectedItems =
                    AccelerateTools.getSelectedItems(
                            adapterItems,
                            TypeSelectedItemForAcceleration.ALL,
                            false
                    ).toMutableList() as ArrayList<ProcessInfo>
            batteryOptimizationTask.executeWithCallbacks(
                    selectedItems,
                    ::onAllItemsCleaned,
                    ::onAllItemsCleanError
            )
        }
    }

    /**
     * The result is ignored, so success and error both lead on to the force-stop phase.
     */
    private fun onSelectedItemsCleaned(result: Boolean?) = forceStopSelectedItems()

    /**
     * A first-phase failure is logged but does not block force stopping.
     */
    private fun onSelectedItemsCleanError(error: Throwable) {
        Tools.logErrorWithThrowable(TAG, "error:", error)
        forceStopSelectedItems()
    }

    private fun onAllItemsCleaned(result: Boolean?) = markOptimizationFinished()

    private fun onAllItemsCleanError(error: Throwable) {
        Tools.logErrorWithThrowable(TAG, "error:", error)
        markOptimizationFinished()
    }

    /**
     * Mutates the current status in place and sets the same object again, so observers are
     * notified. When the value is null, as after onDestroy, nothing happens. It uses setValue,
     * which LiveData allows only on the main thread.
     */
    private fun markOptimizationFinished() {
        BatteryOptimizationTask.getStatusLiveData()
                .value
                ?.apply {
                    first.state = CleaningStatus.Companion.State.FINISH
                    BatteryOptimizationTask.getStatusLiveData().value = this
                }
    }

    /**
     * Force stops only the ONLY_FORCE_STOP selection, and only while smart mode is still on. The
     * manager starts from the counters already in the status; for example, cleanedSize 0,
     * realCleanedSize 0 and totalSize 5 give starting params (0, 0, 5).
     */
    private fun forceStopSelectedItems() {
        val selectedItems = AccelerateTools.getSelectedBatteryAndCoolingItems(
                adapterItems,
                TypeSelectedItemForAcceleration.ONLY_FORCE_STOP,
                true
        )
        if (selectedItems.isNotEmpty() && Preferences.isSmartBatteryOptimization()) {
            val status = BatteryOptimizationTask.getStatusLiveData().value?.first
            ClearCacheAccessibilityManager.getInstance(this@BatteryOptimizerDetailPresenter)
                    .setLogging(isLoggingEnabled())
                    .setDelayBetweenApps(1000)
                    .setCurrentStartingParams(
                            status?.cleanedSize ?: 0L,
                            status?.realCleanedSize ?: 0L,
                            status?.totalSize ?: 0L
                    )
                    .forceStop(selectedItems)
            // Returns without marking the status finished, so FINISH is not set here once the
            // manager has the items.
            return
        }
        // Reached when nothing needs force stopping or smart mode is off, so the run ends
        // immediately.
        markOptimizationFinished()
    }

    override fun onPremiumOfferClick() {
        PhUtils.showPremiumOffer()
    }

    /**
     * Gives the service side a way to end the run with the same FINISH marker.
     */
    override fun resetService() {
        Tools.logDebug(TAG, "finishServiceOperation()")
        markOptimizationFinished()
    }

    /**
     * A null argument counts as false. The interstitial is shown only when the value is true and a
     * host activity exists; otherwise callback runs right away.
     */
    override fun finishOptimization(isFinishedAndShowNow: Boolean?, callback: () -> Unit) {
        Tools.logDebug(TAG, "processCancel($isFinishedAndShowNow)")
        if (isFinishedAndShowNow == true) {
            view?.getHostActivity()?.let { PhUtils.showInterstitialAd(it) { callback() } } ?: callback()
        } else {
            callback()
        }
    }

    /**
     * Each stopped package is stored as fire-and-forget. The subscription is not added to
     * disposables, and its errors are only logged here.
     */
    override fun showForceStopProgress(expectedCleanedSize: Long, realCleanedSize: Long, totalSizeApplications: Long, nextApp: Any) {
        Tools.logDebug(TAG, "progressServiceClearCacheOperation($expectedCleanedSize, $realCleanedSize, $totalSizeApplications)")
        // Сохранение модели в базу данных
        (nextApp as? ProcessInfo)?.appPackage?.let { packageName ->
            stoppedAppDBRepository.insertAsync(
                    StoppedAppDB(
                            packageName = packageName
                    )
            )
                    .subscribeOn(Schedulers.io())
                    ?.subscribe({ }, { error -> Tools.logErrorWithThrowable(TAG, "ERROR: insertStoppedApp($packageName)", error) })
        }

        // Keeps the current bitmap and updates the counters and label on the existing status. The
        // label uses appName when it is non-empty, then appPackage, then an empty string.
        // postValue lets this run off the main thread, and nothing changes when the value is null.
        with(BatteryOptimizationTask.getStatusLiveData()) {
            val imageBitmap = value?.second
            value?.apply {
                first.cleanedSize = expectedCleanedSize
                first.realCleanedSize = realCleanedSize
                first.text = if (nextApp is ProcessInfo)
                    nextApp.appName.takeIf(String::isNotEmpty) ?: nextApp.appPackage ?: ""
                else
                    ""
                postValue(Pair(first, imageBitmap))
            }
        }
    }

    /**
     * Uses the host activity while a view is attached, otherwise the context from Res.
     */
    override val context: Context
        get() = view?.getHostActivity() ?: Res.getContext()

    /**
     * Unlike a bare rescan, this also shows the progress indicator first.
     */
    override fun refreshItems() {
        view?.setProgressVisible(true)
        rescan()
    }

    /**
     * Always a full rescan through findOptimization, which replaces adapterItems.
     */
    override fun rescan() {
        findOptimization()
    }

    /**
     * Pending action that clearSelection runs at most once.
     */
    private var ratingCallback: (() -> Unit)? = null

    override fun onRatingDialogDismissed() {
        Tools.logDebug(TAG, "processCancelRatingDialog($ratingCallback)")
        clearSelection()
    }

    override fun clearSelection() {
        Tools.logDebug(TAG, "doCallbackAfterRating($ratingCallback)")
        // The apply block runs after invoke, so the field is reset to null even when no callback
        // was set.
        ratingCallback?.invoke().apply { ratingCallback = null }
    }

    /**
     * Cancels both phases, the batch task and the accessibility force stop.
     */
    override fun stopOptimization() {
        batteryOptimizationTask.cancel()
        ClearCacheAccessibilityManager.getInstance(this).stop()
    }

    /**
     * Posting null clears the shared static status, so later observers get nothing stale and
     * markOptimizationFinished becomes a no-op.
     */
    override fun onDestroy() {
        batteryOptimizationTask.cancel()
        BatteryOptimizationTask.getStatusLiveData().postValue(null)
        ClearCacheAccessibilityManager.getInstance(this).stop()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        ClearCacheAccessibilityManager.getInstance(this).tryProcessOnResume()
    }

    /**
     * Only the single-app cache clear is cancelled on stop; battery optimization keeps running
     * until stopOptimization or onDestroy.
     */
    override fun onStop() {
        clearCacheAppsTask.cancel()
        super.onStop()
    }

    /**
     * Filled only by onOptimizationItemsFound; selection counts, the optimization phases and
     * cancelAnalysis all read from it.
     */
    private val adapterItems = mutableListOf<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()

    /**
     * Когда получено новое состояние ускорения.
     */
    private fun onAccelerationStatusChanged(status: Pair<CleaningStatus, Bitmap?>?) {
        // A null status, such as the one posted by onDestroy, is only logged. Each non-null update
        // reaches the view, and the control panel notification is refreshed once the status is
        // finished.
        Tools.logDebug(TAG, "observe accelerationStatusData: $status")
        status?.let { value ->
            view?.showStatusIcon(value)
            if (value.first.isFinished) {
                SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.BATTERY_OPTIMIZATION_CHANGE)
            }
        }
    }

    /**
     * Forwards the value unchanged, including null.
     */
    private fun onTrueActionChanged(action: TrueAction?) {
        view?.updateNextAction(action)
    }
}
