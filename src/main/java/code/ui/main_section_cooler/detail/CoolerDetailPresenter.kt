/*
 * Presenter for a cooler detail screen: it runs an analysis task, turns the found processes into
 * expandable list items, tracks their selection, and on user action stops the selected apps
 * through a cooling task, an accessibility-driven force stop, or both in sequence. Progress is
 * shared through the static status LiveData of CoolingTask: makeCooling seeds it,
 * showForceStopProgress updates sizes and text, finishCoolingStatus marks it finished, and the
 * observer registered in onCreate2 forwards each value to the view. In smart mode, cooling first
 * passes an attention dialog and then a force-stop dialog, each gated by a stored boolean.
 * Ignore-list and stopped-app writes go to their repositories on the io scheduler.
 */
package code.ui.main_section_cooler.detail

import android.content.Context
import android.graphics.Bitmap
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
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cooler.CoolerAnalyzingTask
import code.jobs.task.cooler.CoolingTask
import code.jobs.task.manager.FindNextActionTask
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.TypeSelectedItemForAcceleration
import code.utils.consts.isLoggingEnabled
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
 * The presenter passes itself to ClearCacheAccessibilityManager.getInstance in every call here,
 * and implements IForceStopAccessibilityService so the force-stop progress, reset and package-name
 * methods below are available on it.
 */
class CoolerDetailPresenter(override val api: Api,
                            private val coolingTask: CoolingTask,
                            private val coolerAnalyzingTask: CoolerAnalyzingTask,
                            private var clearCacheAppsTask: ClearCacheAppsTask,
                            private var findNextAction: FindNextActionTask,
                            private var stoppedAppDBRepository: StoppedAppDBRepository,
                            private val ignoredListAppDBRepository: IgnoredListAppDBRepository) :
        BasePresenter<CoolerDetailContract.View>(), CoolerDetailContract.Presenter, IForceStopAccessibilityService {

    private var pendingCallback: (() -> Unit)? = null
    /**
     * Holds the last item whose selection changed; a group item is stored only while it is
     * selected.
     */
    private var pendingModel: Any? = null
    /**
     * Rebuilt on each successful analysis; the selection count, the cooling lists and the empty or
     * filled state are all derived from it, so onCoolingClick finds nothing until an analysis has
     * completed.
     */
    private val items = ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()

    /**
     * Keeps the ignore-list insert subscriptions so onDestroy can dispose them and stop their
     * callbacks from reaching the view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()

        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.COOLER.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.REMINDER.id)

        // The analyzing state stays until updateAnalysisState replaces it after items are found; a
        // failed analysis leaves it in place.
        view?.setState(CoolerDetailContract.Companion.State.ANALYZING_DATA)

        // If the view returns no lifecycle owner, neither observer is registered and status
        // updates never reach the view.
        val lifecycleOwner = view?.getLifecycleOwner()
        lifecycleOwner?.run {
            CoolingTask.getStatusLiveData().observe(this) { pair ->
                Tools.logDebug(TAG, "observe coolingStatusData: $pair")
                // A null value is skipped, which covers the null that onDestroy posts; the control
                // panel is refreshed only once the status reports finished.
                pair?.let {
                    view?.showCleaningStatus(it)

                    if (it.first.isFinished) {
                        SmartControlPanelNotificationManager.updatePanel(
                            SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.COOLING_CHANGE)
                    }
                }
            }

            // execute at the end of onCreate2 starts this task after the observer is attached.
            findNextAction.getStatusLiveData().observe(this) {
                it?.let { action -> view?.performAction(action) }
            }
        }

        view?.updateCoolerBtn()

        // A view that does not implement IPermissionLogicCode counts as having no request logic,
        // so the first analysis starts at once; otherwise refresh is left for later.
        val permissionRequestLogic = (view as? IPermissionLogicCode)?.hasPermissionRequestLogic() ?: false
        if (!permissionRequestLogic) {
            refresh()
        }
        view?.getOpeningAppType()?.let {
            SessionManager.register(this, it)
        }

        // The checkbox starts checked only when smart mode is stored on and
        // buildCoolingPermissions returns an empty array.
        val check = Preferences.isSmartModeEnabled() && buildCoolingPermissions().isEmpty()
        view?.setCheckAll(check)

        findNextAction.execute(TrueAction.Companion.Type.COOLING)
    }

    /**
     * Cancels both cooling paths: the task-based one and the accessibility-driven one.
     */
    override fun onCoolingCancelled() {
        coolingTask.cancel()
        ClearCacheAccessibilityManager.getInstance(this).stop()
    }

    /**
     * Ends the run the same way as the other paths, by marking the shared status finished.
     */
    override fun resetService() {
        finishCoolingStatus()
    }

    override fun onResume() {
        super.onResume()

        ClearCacheAccessibilityManager.getInstance(this).tryProcessOnResume()
    }

    override fun onStop() {
        clearCacheAppsTask.cancel()

        super.onStop()
    }

    override fun prepareNextApp() = Unit


    override fun getAppPackageName(app: Any): String {
        // Returns an empty string for anything that is not a ProcessInfo or has no package.
        return (app as? ProcessInfo)?.appPackage ?: ""
    }


    override fun setSmartCoolingEnabled(check: Boolean) {
        Tools.logDebug(TAG, "processChangeSmartCooler($check)")
        // Enabling goes through the permission requests and is stored only on their outcome;
        // disabling stores false and unchecks immediately.
        if (check) smartCoolingPermissions() else changeSmartCoolerChecker(false)
    }

    /**
     * The outcome reaches mCallback as true or false after a toast; if executeWithCallbacks itself
     * throws, the error is only logged and mCallback is never invoked.
     */
    override fun clearCache(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        // clear cache for apps
        try {
            clearCacheAppsTask.executeWithCallbacks(listOf(pInfo), {
                onClearCacheSuccess(mCallback, it)
            }, {
                onClearCacheFailure(mCallback, it)
            })
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! clearCache($pInfo)", t)
        }
    }

    override fun updateSelectedCount() {
        // Each group recomputes its state before the button is refreshed, so the button reflects
        // the new selection.
        items.forEach {
            ExpandableItemsProcessor.makeUpdate(it)
        }
        view?.updateCoolerBtn()
    }

    override fun getSelectedCount(): Int =
        AccelerateTools.getSelectedItems(items, TypeSelectedItemForAcceleration.ALL).size

    override fun getAnalyzingDuration(): Long =
        if (view?.getOpeningAppType() == null) Preferences.getDefaultCoolerSize() else Preferences.getCoolerSize()

    override fun showForceStopProgress(acceleratedSize: Long, realAcceleratedSize: Long, totalSize: Long, nextApp: Any) {
        val processInfo = nextApp as? ProcessInfo

        // The stopped package is recorded fire-and-forget on the io scheduler; no result or error
        // is handled.
        processInfo?.appPackage?.let { pkg ->
            stoppedAppDBRepository.insertAsync(StoppedAppDB(packageName = pkg)).subscribeOn(Schedulers.io())?.subscribe()
        }

        val data = CoolingTask.getStatusLiveData()
        // Updates happen only when makeCooling has already seeded a status; with a null value the
        // sizes and text are dropped.
        data.value?.run {
            first.cleanedSize = acceleratedSize
            first.realCleanedSize = realAcceleratedSize

            val processInfo2 = nextApp as? ProcessInfo
            var textStatus = ""
            processInfo2?.run {
                textStatus = appName
                // The text falls back from the app name to the package, then to an empty string;
                // an app with an empty name and package p shows p.
                if (textStatus.isEmpty()) textStatus = appPackage ?: ""
            }
            first.text = textStatus
            // postValue delivers asynchronously on the main thread, unlike the direct assignment
            // in finishCoolingStatus.
            data.postValue(this)
        }
    }

    override fun checkBeforeLeave(isFinishedAndShowNow: Boolean?, callback: () -> Unit) {
        Tools.logDebug(TAG, "checkBeforeLeave($isFinishedAndShowNow)")
        // Only an explicit true, with an activity available, routes through
        // PhUtils.onCancelScreen; null, false or a missing activity run the callback immediately.
        if (isFinishedAndShowNow != true) {
            callback.invoke()
            return
        }
        val activity = view?.getBaseActivity()
        if (activity != null) {
            PhUtils.onCancelScreen(activity) { callback() }
        } else {
            callback.invoke()
        }
    }

    override fun onRatingDialog() {
        Tools.logDebug(TAG, "processCancelRatingDialog($pendingCallback)")
        onRateAppResult()
    }

    override fun onRateAppResult() {
        Tools.logDebug(TAG, "doCallbackAfterRating($pendingCallback)")
        // The pending callback runs at most once, then is cleared.
        pendingCallback?.invoke()
        pendingCallback = null
    }

    fun dismissAppRating() {
        PhUtils.dismissRating()
    }

    override fun updateSelection(model: InteriorItem) {
        updateSelectedCount()
        pendingModel = model
    }

    override fun updateGroupSelection(model: TrashExpandableItemInfo) {
        updateSelectedCount()
        if (model.model?.selected == true) pendingModel = model
    }

    override fun onCoolingClick() {
        val selectedApps = AccelerateTools.getSelectedItems(items, TypeSelectedItemForAcceleration.ALL)
        // The action time of the cooler notification is saved only when at least one app is
        // selected; an empty selection only shows a toast.
        if (!selectedApps.isNullOrEmpty()) {
            LocalNotificationManager.NotificationObject.COOLER.saveTimeMadeAction()

            startCooling(selectedApps)
        } else {
            Tools.showToast2(Res.getStringById(R.string.text_empty_selection_apps), false)
        }
    }

    override val context: Context
        get() = view?.getHostActivity() ?: Res.getContext()


    private fun smartCoolingPermissions() {
        Tools.logDebug(TAG, "smartCoolingPermissions()")

        // The accessibility grant is sampled before the request so the success branch can tell
        // whether it was newly granted.
        val oldAS = PermissionType.ACCESSIBILITY_SERVICE.isGranted(view?.getHostActivity())

        // The request passes this method as its own retry action; if permissionManager is null,
        // nothing happens and the stored setting is unchanged.
        permissionManager?.startRequest(ActivityRequestCode.COOLER_ACTIVITY,
                PermissionRequestLogic.COOLER_PERMISSION_REQUEST_LOGIC_CODE) { smartCoolingPermissions() }
                ?.withPermissions(*buildCoolingPermissions())
                ?.requestPermissions({
                    // If accessibility was already granted, success only installs a listener that
                    // stores later checkbox changes; otherwise smart mode is enabled directly. Any
                    // denial stores false.
                    if (oldAS) {
                        view?.setOnCheckedChangeListener { isChecked ->
                            changeSmartCoolerChecker(isChecked)
                        }
                    } else changeSmartCoolerChecker(true)
                }) {
                    changeSmartCoolerChecker(false)
                }
    }

    private fun buildCoolingPermissions(): Array<Permission> {
        // Builds four permissions, each with its reason string, and keeps only those not yet
        // granted; an empty result means smart cooling can run without requests.
        return PermissionManager.filterNotGranted(Res.getContext(),
                PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(Res
                        .getStringById(R.string.start_activity_from_background_permission_reason)),
                (PermissionType.STATISTICS).makePermission(Res.getStringById(R.string.cooler_statistics_permission_reason)),
                PermissionType.PIP_OR_OVERLAY.makePermission(Res
                        .getStringById(R.string.pip_or_overlay_permission_reason)),
                PermissionType.ACCESSIBILITY_SERVICE.makePermission(Res
                        .getStringFormatted(R.string.text_on_force_stop_accessibility_permission,
                                Res.getStringById(R.string.clear_cache_accessibility_service_label)))
        )
    }

    private fun changeSmartCoolerChecker(checked: Boolean) {
        Tools.logDebug(TAG, "changeSmartCoolerChecker($checked)")
        Preferences.setSmartModeEnabled(checked)
        view?.setCheckAll(checked)
    }

    override fun refresh() {
        Tools.logDebug(TAG, "findCooler()")
        // Success rebuilds the list and state; failure only calls showLoading.
        coolerAnalyzingTask.executeWithCallbacks(Pair(false, true), {
            onCoolerItemsFound(it)
        }, {
            onCoolerFindError(it)
        })
    }

    private fun onCoolerItemsFound(it: List<TrashType>) {
        items.clear()
        // The last flag is true only when the first trash type holds more than one process: three
        // processes give true, one or none give false.
        val size = it.firstOrNull()?.processList?.size ?: 0
        items.addAll(StorageTools.makeTrashList(it, 1, (size > 1)))

        if (items.isNotEmpty()) {
            view?.showItems(items)
        } else {
            view?.hideContent()
        }

        // The enum argument is only logged; every call leads to the same state update.
        tryCancelAnalysis(TypeActionCancelAnalysis.FIND_COOLING)
    }

    override fun reloadData() {
        // Also used after an ignore-list insert so the list is analysed again.
        view?.showProgress(true)
        refresh()
    }

    private fun onCoolerFindError(it: Throwable) {
        view?.showLoading()
    }

    private enum class TypeActionCancelAnalysis {
        FIND_COOLING
    }

    private fun tryCancelAnalysis(it: TypeActionCancelAnalysis) {
        Tools.logDebug(TAG, "tryCancelAnalysis(${it.name})")
        updateAnalysisState()
    }

    private fun updateAnalysisState() {
        Tools.logDebug(TAG, "cancelAnalysis()")
        // Assumes the first item's model is an ExpandableItem; no items or an empty process list
        // select the empty state.
        val list = (items.firstOrNull()?.model as ExpandableItem?)?.trashItem?.processList
        view?.setState(if (list.isNullOrEmpty()) CoolerDetailContract.Companion.State.STATE_SHOW_EMPTY_ITEMS
        else CoolerDetailContract.Companion.State.STATE_SHOW_ITEMS)
    }

    override fun addToIgnoreList(pkgName: String) {
        val ca = IgnoredListAppDB()
        ca.packageName = pkgName

        // The insert runs on the io scheduler and its result is handled on the main thread; only
        // success reloads the list.
        disposables.add(ignoredListAppDBRepository.insertAsync(ca)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onIgnoreListAddSuccess(pkgName, it)
                }, {
                    onIgnoreListAddError(pkgName, it)
                }))
    }

    override fun onDestroy() {
        // Order matters: the task is cancelled and subscriptions disposed before the shared status
        // is cleared with null, then the accessibility manager is stopped.
        coolingTask.cancel()

        disposables.dispose()
        CoolingTask.getStatusLiveData().postValue(null)

        ClearCacheAccessibilityManager.getInstance(this).stop()

        super.onDestroy()
    }

    private fun startCooling(selectedApps: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "startCooling(${selectedApps.size})")

        // Smart mode goes attention dialog, then force-stop dialog, then makeCooling; otherwise
        // makeCooling runs at once.
        if (Preferences.isSmartModeEnabled()) {
            checkAttentionDialog(selectedApps)
        } else {
            tryShowAdAndMakeCooling(selectedApps)
        }
    }

    private fun checkForceStopDialog(selectedApps: ArrayList<ProcessInfo>) {
        // When the flag is true, cooling continues only from the dialog's callback.
        if (Preferences.getBoolean("PREFS_ABOUT_COOLING_FORCE_STOP_DIALOG")) {
            view?.showCoolingDialog {
                tryShowAdAndMakeCooling(selectedApps)
            }
        } else {
            tryShowAdAndMakeCooling(selectedApps)
        }
    }

    private fun tryShowAdAndMakeCooling(selectedApps: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "tryShowAdAndMakeCooling()")
        makeCooling(selectedApps)
    }

    private fun checkAttentionDialog(selectedApps: ArrayList<ProcessInfo>) {
        // When the flag is true, the force-stop check runs only after the animation's callback.
        if (Preferences.getBoolean("PREFS_ATTENTION_COOLING_FORCE_STOP_DIALOG")) {
            view?.showAnimation {
                checkForceStopDialog(selectedApps)
            }
        } else {
            checkForceStopDialog(selectedApps)
        }
    }

    private fun makeCooling(selectedApps: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "makeCooling()")

        Preferences.setLastCoolingTime(System.currentTimeMillis())

        view?.setState(CoolerDetailContract.Companion.State.STATE_COOLING)

        // Seeded with a synchronous set, so onCoolingProgress and startAccessibilityForceStop
        // already find a non-null status. totalSize is fixed here from the selection count.
        CoolingTask.getStatusLiveData().value = Pair<CleaningStatus, Bitmap?>(CleaningStatus(CleaningStatus.Companion.TypeWork.COOLING,
                totalSize = selectedApps.size.toLong()), null)

        // In smart mode the apps without force stop are cooled first and the force stop follows on
        // success and on error alike; with none of them, the force stop starts directly.
        if (Preferences.isSmartModeEnabled()) {
            val appsWithoutForceStop = AccelerateTools.getSelectedBatteryAndCoolingItems(items,
                    TypeSelectedItemForAcceleration.WITHOUT_FORCE_STOP, true)

            if (!appsWithoutForceStop.isNullOrEmpty()) {
                coolingTask.executeWithCallbacks(appsWithoutForceStop, {
                    startAccessibilityForceStop()
                }, {
                    Tools.logErrorWithThrowable(TAG, "error:", it)

                    startAccessibilityForceStop()
                })
            } else {
                startAccessibilityForceStop()
            }
        } else {
            // Without smart mode every selected app goes through the cooling task and the status
            // is finished on either outcome.
            val selectedAppsAll = AccelerateTools.getSelectedItems(items, TypeSelectedItemForAcceleration.ALL, true)

            coolingTask.executeWithCallbacks(selectedAppsAll, {
                finishCoolingStatus()
            }, {
                Tools.logErrorWithThrowable(TAG, "error:", it)

                finishCoolingStatus()
            })
        }
    }

    private fun finishCoolingStatus() {
        val data = CoolingTask.getStatusLiveData()
        // Does nothing without a seeded status; reassigning the same object with setValue notifies
        // observers synchronously, which LiveData allows only on the main thread.
        data.value?.run {
            first.state = CleaningStatus.Companion.State.FINISH
            data.value = this
        }
    }

    private fun startAccessibilityForceStop() {
        val appsForceStop = AccelerateTools.getSelectedBatteryAndCoolingItems(this.items,
                TypeSelectedItemForAcceleration.ONLY_FORCE_STOP, true)

        // The force stop runs only in smart mode and with at least one such app; otherwise the run
        // is simply marked finished.
        if (!appsForceStop.isNullOrEmpty() && Preferences.isSmartModeEnabled()) {
            val status = CoolingTask.getStatusLiveData().value?.first
            // The sizes already reached are handed to the manager as starting values, with zero
            // for any missing status.
            val cleaned = status?.cleanedSize ?: 0L
            val cleaned2 = status?.realCleanedSize ?: 0L
            val totalSize2 = status?.totalSize ?: 0L

            ClearCacheAccessibilityManager
                    .getInstance(this)
                    .setLogging(isLoggingEnabled())
                    .setDelayBetweenApps(1000)
                    .setCurrentStartingParams(cleaned, cleaned2, totalSize2)
                    .forceStop(appsForceStop)
        } else {
            finishCoolingStatus()
        }
    }

    /**
     * Success is logged and the list is reloaded; the returned id is unused.
     */
    private fun onIgnoreListAddSuccess(pkgName: String, it: Long?) {
        Tools.logInfo(TAG, "addAppToIgnoreList($pkgName success")

        reloadData()
    }

    private fun onIgnoreListAddError(pkgName: String, t: Throwable) {
        Tools.logErrorWithThrowable(TAG, "ERROR: addAppToIgnoreList($pkgName)", t)
    }

    /**
     * The boolean result is ignored; any success reports true to the callback.
     */
    private fun onClearCacheSuccess(mCallback: (Boolean) -> Unit, bool: Boolean) {
        Tools.showToast(Res.getStringById(R.string.text_success_clear_cache))

        mCallback.invoke(true)
    }

    private fun onClearCacheFailure(mCallback: (Boolean) -> Unit, t: Throwable) {
        Tools.showToast(Res.getStringById(R.string.text_fail_clear_cache))

        mCallback.invoke(false)
    }
}
