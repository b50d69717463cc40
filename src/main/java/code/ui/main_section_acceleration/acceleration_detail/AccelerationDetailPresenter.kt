/*
 * Runs the acceleration detail screen. On creation it dismisses the acceleration and reminder
 * notifications and observes the shared acceleration CleaningStatus LiveData. It then starts a
 * scan whose result replaces trashItems and drives what the view shows. Starting acceleration
 * splits the selected processes into a kill step, run by KillRunningProcessesTask, and a
 * force-stop step, run by ClearCacheAccessibilityManager, with preference-gated confirmation
 * dialogs in front of the force-stop step. Progress and completion are reported by mutating and
 * reposting the one CleaningStatus held in that LiveData, so the view, the notification panel and
 * PipProgressAccessibilityActivity all follow the same object. Selecting a force-stop item
 * triggers an accessibility permission request, and refusing it unselects the item remembered in
 * pendingSelectedItem.
 */
package code.ui.main_section_acceleration.acceleration_detail

import android.content.Context
import android.content.Intent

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
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cleaner.KillRunningProcessesTask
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
import code.utils.consts.TypeSelectedItemForAcceleration
import code.utils.consts.isLoggingEnabled
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.IPermissionLogicCode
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Acts as both the screen presenter and an IForceStopAccessibilityService. Passing this to
 * ClearCacheAccessibilityManager.getInstance is how the accessibility side reaches the progress
 * and finish overrides below.
 */
class AccelerationDetailPresenter(
    private val killProcessTask: KillRunningProcessesTask,
    private val findAccelerationTask: FindAccelerationTask,
    private var clearCacheAppsTask: ClearCacheAppsTask,
    override val api: Api,
    private var findNextAction: FindNextActionTask,
    private var stoppedAppDBRepository: StoppedAppDBRepository,
    private val ignoredListAppDBRepository: IgnoredListAppDBRepository
)
    : BasePresenterSupportRatingDialog<AccelerationDetailContract.View>(), 
    AccelerationDetailContract.Presenter, IForceStopAccessibilityService {

    //region =============variables===================================

    private val trashItems = mutableListOf<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()
    /**
     * Holds the last clicked InteriorItem or TrashExpandableItemInfo, so it is typed Any.
     * clearSelectedForceStopItem reads it to undo that selection when permission is refused.
     * onInteriorItemClick stores every clicked item, while onItemClick stores only one whose
     * header model is selected.
     */
    private var pendingSelectedItem: Any? = null

    /**
     * Runs at most once per assignment, because invokeRatingCallback nulls it right after calling
     * it.
     */
    private var ratingCallback: (() -> Unit)? = null

    /**
     * Collects the ignore-list insert subscriptions made in onPackageClick.
     */
    private val disposables = CompositeDisposable()

    //endregion

    //region =============LifeCycle================================
    override fun onCreate2() {
        super.onCreate2()

        with(LocalNotificationManager) {
            cancelNotification(LocalNotificationManager.NotificationObject.ACCELERATION.id)
            cancelNotification(LocalNotificationManager.NotificationObject.REMINDER.id)
        }

        view?.showState(AccelerationDetailContract.Companion.State.ANALYZING_DATA)
        // Both observers are bound to the view's lifecycle owner. If the view or its owner is
        // null, no observer is registered, and neither status changes nor next-action results
        // reach the view.
        view?.getLifecycleOwner()?.let { owner ->
            AccelerateTools.getAccelerationStatusData().observe(owner) { t1 -> onCleaningStatusChanged(t1) }
            findNextAction.getStatusLiveData().observe(owner) { it?.let { action -> onTrueActionChanged(action) } }
        }
        view?.updateCleanButton()
        view?.getOpeningAppType()?.let {
            SessionManager.registerOpening(this, it)
        }
        // The result of this call is not returned here; it arrives through the status LiveData
        // observed above and is passed to onTrueActionChanged.
        findNextAction.execute(TrueAction.Companion.Type.ACCELERATION)

        // A scan starts automatically unless the shared status already says FINISH or the view
        // runs its own permission request logic. A null status, as left by onDestroy, also starts
        // a scan. When the screen is recreated over a finished run, the finished result stays
        // visible and no new scan starts.
        val status = AccelerateTools.getAccelerationStatusData().value
        if (status?.state != CleaningStatus.Companion.State.FINISH &&
            (view as? IPermissionLogicCode)?.hasPermissionRequestLogic() != true) {
            onCleanClick()
        }
    }
    //endregion

    //region ================Utils===================================
    override fun prepareNextApp() = Unit

    /**
     * Returns an empty string for anything that is not a ProcessInfo and for a ProcessInfo whose
     * appPackage is null.
     */
    override fun getAppPackageName(app: Any): String {
        return (app as? ProcessInfo)?.appPackage ?: ""
    }

    /**
     * Despite its name, this starts acceleration over every selected process. With an empty
     * selection it only shows a toast. Analytics are sent in both branches, so an empty attempt is
     * logged too, with an empty log string.
     */
    override fun onStopClick() {
        val allSelectedItems = AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.ALL)

        if (allSelectedItems.isNullOrEmpty()) {
            Tools.showToast2(Res.getStringById(R.string.text_empty_selection_apps), false)
        } else {

            // The action time and the last acceleration time are both saved before the flow
            // starts, including when the flow later waits on dialogs.
            with(LocalNotificationManager.NotificationObject.ACCELERATION) {
                saveTimeMadeAction()
            }

            with(Preferences) {
                setLastTimeAcceleration(System.currentTimeMillis())
            }

            startAccelerationFlow(allSelectedItems)
        }

        sendCustomAnalytics(LogBody(
            type = Type.getAction(),
            screenName = ScreenName.getAccelerationDetail(),
            category = Category.getAcceleration(),
            label = Label1.getStart(),
            log = getSelectedTrashTypesString()), true)
    }

    //region ==========this method need for Log Body===================
    fun getSelectedTrashTypesString(): String {
        // Builds a comma-joined list of the selected trash types, in a fixed order, for the
        // analytics log. Only the last type gets no trailing comma. For example, with
        // ACTIVE_PROCESSES and UNUSED_APPS_FORCE_STOP selected, the result is
        // "ACTIVE_PROCESSES,UNUSED_APPS_FORCE_STOP,". With nothing selected it is empty.
        val stringBuilder = StringBuilder()
        val selectedItems = AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.ALL)
        if (selectedItems.isNotEmpty()) {
            with(StorageTools) {
                if (hasThisTypeInSelectedItems(trashItems, TrashType.Type.ACTIVE_PROCESSES)) {
                    stringBuilder.append(TrashType.Type.ACTIVE_PROCESSES).append(",")
                }

                if (hasThisTypeInSelectedItems(trashItems, TrashType.Type.LAST_APPS_FORCE_STOP)) {
                    stringBuilder.append(TrashType.Type.LAST_APPS_FORCE_STOP).append(",")
                }

                if (hasThisTypeInSelectedItems(trashItems, TrashType.Type.UNUSED_APPS_FORCE_STOP)) {
                    stringBuilder.append(TrashType.Type.UNUSED_APPS_FORCE_STOP).append(",")
                }

                if (hasThisTypeInSelectedItems(trashItems, TrashType.Type.NEVER_USED_APPS_FORCE_STOP)) {
                    stringBuilder.append(TrashType.Type.NEVER_USED_APPS_FORCE_STOP)
                }
            }
        }

        return stringBuilder.toString()
    }
    //endregion
    //endregion

    //region =================CleaningStatus=======================
    override fun onCleanClick() {
        // Starts a scan. A result replaces trashItems through onTrashListLoaded, and an error only
        // hides the content through onTrashListError. This method is reused as the rescan after
        // permission grants, settings returns and ignore-list changes.
        findAccelerationTask.executeWithCallbacks(true,
            { data -> onTrashListLoaded(data) },
            { error -> onTrashListError(error) }
                                                 )
    }
    //endregion

    //region======Utility Methods===============================
    fun onStart2() {

        //update View
        trashItems.forEach {
            // Re-renders each group so its selection state and counts match the items. The clean
            // button is then refreshed from the same selection.
            ExpandableItemsProcessor.makeUpdate(it)
        }
        view?.updateCleanButton()
    }
    //endregion

    override fun onInteriorItemClick(model: InteriorItem) {
        // Refreshes first, so the UI reflects the click before any permission dialog appears.
        onStart2()

        pendingSelectedItem = model

        // The permission request runs only when a force-stop item has just become selected.
        // Unselecting one only refreshes.
        if (model.isForceStopApp()) {
            if (model.selected)
                checkAccessibilityPermission()
        }
    }

    override fun onBackPressed() {
        // Back press runs and clears any pending rating callback.
        Tools.logDebug(TAG, "processCancelRatingDialog($ratingCallback)")
        invokeRatingCallback()
    }

    override fun onPackageClick(pkgName: String) {
        // Inserts the package on the io scheduler and handles the result on the main thread. The
        // success value is the new row id, and success triggers a rescan so the app leaves the
        // list.
        disposables.add(ignoredListAppDBRepository.insertAsync(
            IgnoredListAppDB().apply { packageName = pkgName })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                               onIgnoredAppAdded(pkgName, it)
                            }, Consumer { error -> onIgnoredAppAddError(pkgName, error) }))
    }

    /**
     * Reads a different stored total depending on whether the screen was opened from another app,
     * which is when getOpeningAppType is non-null.
     */
    override fun totalSize(): Long {
        return if (view?.getOpeningAppType() == null) {
            Preferences.getAccelerationAllCleanerSize()
        } else {
            Preferences.getAccelerationAllCleanerSizeFromOtherApps()
        }
    }

    /**
     * Called per force-stopped app. It records the package in the stopped-app table as
     * fire-and-forget work on io, then updates the shared status in place. If that status is null,
     * nothing on screen changes.
     */
    override fun showForceStopProgress(expected: Long, real: Long, total: Long, nextApp: Any) {

        Tools.logDebug(TAG, "progressServiceForceStopOperation($expected, $real, $total)")

        val appPackage = (nextApp as? ProcessInfo)?.appPackage

        if (appPackage != null) {
            stoppedAppDBRepository.insertAsync(StoppedAppDB(packageName = appPackage)).subscribeOn(Schedulers.io())?.subscribe()
        }

        AccelerateTools.getAccelerationStatusData().let {
            it.value?.apply {
                cleanedSize = expected
                realCleanedSize = real
                // an empty app name falls back to the package name
                text = (nextApp as? ProcessInfo)?.let { info ->
                    if (info.appName.isEmpty()) info.appPackage ?: "" else info.appName
                } ?: ""
                // The same mutated object is reposted and also handed to the picture-in-picture
                // activity, so both show identical numbers.
                it.postValue(this)
                PipProgressAccessibilityActivity.update(context, this)
            }
        }
    }

    /**
     * Marks the current run finished and reposts it. onCleaningStatusChanged then shows it, and a
     * finished status updates the panel and logs the sizes.
     */
    override fun resetService() {
        AccelerateTools.getAccelerationStatusData().let {
            it.value?.apply {
                state = CleaningStatus.Companion.State.FINISH
                it.postValue(this)
            }
        }
    }

    /**
     * A null flag is treated like false. The callback runs after the interstitial only when the
     * flag is true and an activity exists. In every other case it runs immediately. The return
     * prevents a second call in the ad branch.
     */
    override fun finishAcceleration(isFinishedAndShowNow: Boolean?, callback: () -> Unit) {
        Tools.logDebug(TAG, "processCancel($isFinishedAndShowNow)")

        if (isFinishedAndShowNow == true) {
            val activity = view?.getActivity()
            if (activity != null) {
                PhUtils.showInterstitialAd(activity) {
                    callback.invoke()
                }
                return
            }
            callback.invoke()
        } else {
            callback.invoke()
        }
    }

    /**
     * Falls back to the application context from Res when the screen has no activity.
     */
    override val context: Context
        get() = view?.getActivity() ?: Res.getContext()

    /**
     * Unlike onInteriorItemClick, only a group whose header model became selected is remembered
     * and checked for accessibility permission.
     */
    override fun onItemClick(model: TrashExpandableItemInfo) {
        onStart2()

        model.model?.let {
            if (it.selected) {
                pendingSelectedItem = model
                checkAccessibilityPermission()
            }
        }
    }

    //region ==========RESUME/STOP CLEANING==============================
    override fun onCancelClick() {
        // Cancels both steps: the kill task and the accessibility force-stop run.
        killProcessTask.cancel()
        ClearCacheAccessibilityManager.getInstance(this).stop()
    }

    /**
     * Counts selected processes across all trash types.
     */
    override fun getItemCount(): Int {
        val selectedItems = AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.ALL)

        return selectedItems.size
    }

    /**
     * A return from the settings screen always rescans. A return from store rating runs the
     * pending rating callback. A return from the ignored-apps list rescans only when that screen
     * set EXTRA_NEED_UPDATE to true. The base handler is always called afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code) {
            onCleanClick()
        } else if (requestCode == ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code) {
            invokeRatingCallback()
        } else if (requestCode == ActivityRequestCode.IGNORED_APPS_LIST_ACTIVITY.code) {
            if (data?.getBooleanExtra("EXTRA_NEED_UPDATE", false) == true) {
                onCleanClick()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        killProcessTask.cancel()
        // Posting null clears the shared status, so the next onCreate2 sees no FINISH state and
        // starts a fresh scan.
        AccelerateTools.getAccelerationStatusData().postValue(null)
        ClearCacheAccessibilityManager.getInstance(this).stop()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        ClearCacheAccessibilityManager.getInstance(this).tryProcessOnResume()
    }

    override fun onStart() {
        super.onStart()
        view?.getActivity()?.let {
            // Opens the picture-in-picture progress screen only when the feature is enabled. The
            // status passed may be null.
            if (Tools.isFeatureEnabled()) {
                PipProgressAccessibilityActivity.open(it, AccelerateTools.getAccelerationStatusData().value)
            }
        }

    }

    override fun onStop() {
        // Only the cache task is cancelled on stop. The kill task and the accessibility run are
        // cancelled only in onCancelClick and onDestroy.
        clearCacheAppsTask.cancel()
        super.onStop()
    }
    //endregion

    override fun onAnalyzeData() {
        // Asking to analyze goes through the statistics permission request; a grant then rescans
        // through onStatisticsPermissionGranted.
        checkStatisticsPermissions()
    }

    /**
     * Undoes the selection that led to a refused permission. An InteriorItem is set to unselected.
     * For a group, the header's selected flag is toggled, not cleared, and every sub-item is
     * unselected. Because onItemClick stores a group only when its header is selected, the toggle
     * normally turns true into false.
     */
    fun clearSelectedForceStopItem() {
        Tools.logDebug(TAG, "cancelSelectForceStopExpandableItem()")
        pendingSelectedItem?.let {
            when (it) {
                is InteriorItem -> {
                    it.selected = false
                    it.updateView()
                    onStart2()
                }
                is TrashExpandableItemInfo -> {
                    it.model?.apply {
                        selected = !selected
                        updateView()
                    }

                    it.subItems.forEach { it.model?.apply {
                        selected = false
                        updateView()
                    }
                    }
                }
            }
        }

        onStart2()
    }

    /**
     * Clears cache for one process. The task's success handler reports true to mCallback and its
     * error handler reports false. An exception thrown while starting the task is only logged, and
     * mCallback is not invoked in that case.
     */
    override fun stopProcess(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        try {
            clearCacheAppsTask.executeWithCallbacks(listOf(pInfo),
                { isSuccess: Boolean -> onClearCacheSuccess(mCallback, isSuccess) },
                { error: Throwable -> onClearCacheError(mCallback, error) }
                                                   )
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! clearCache($pInfo)", e)
        }
    }

    fun dismissPhUtilsDialog() {
        PhUtils.dismissDialog()
    }

    override fun sendCustomAnalytics(body: LogBody, z: Boolean) {
        // Names the contract explicitly so its implementation is the one used.
        super<AccelerationDetailContract.Presenter>.sendCustomAnalytics(body, z)
    }

    //region ========callbacks=================================
    private fun onCleaningStatusChanged(status: CleaningStatus?) {
        // Null statuses, such as the one posted in onDestroy, are ignored.
        status?.let {
            view?.showCleaningStatus(it)

            // When the run is finished, the notification panel is refreshed and the cleaned and
            // real cleaned sizes are logged.
            if (it.isFinished) {
                SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.ACCELERATION_CHANGE)
                sendCustomAnalytics(LogBody(type = Type.getResult(),
                    screenName = ScreenName.getAccelerationDetail(),
                    log = "cleanedSize  = ${it.cleanedSize} realCleanedSize = ${it.realCleanedSize}"), true)
            }
        }
    }

    private fun onTrueActionChanged(action: TrueAction) {
        view?.runAction(action)
    }
    //endregion

    //region ======methods for show dialogs and ads=====================
    private fun startAccelerationFlow(allSelectedItems: ArrayList<ProcessInfo>) {
        // If any force-stop item is selected, the dialog chain runs first; otherwise acceleration
        // starts directly.
        val stepWithForceStopSelectedItems =
            AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.ONLY_FORCE_STOP, false)

        when (stepWithForceStopSelectedItems.isEmpty()) {
            false -> maybeShowAttentionDialog(allSelectedItems)

            true -> showAdAndMakeAcceleration(allSelectedItems)
        }
    }

    private fun maybeShowAttentionDialog(allSelectedItems: ArrayList<ProcessInfo>) {
        // Both dialogs depend on stored flags. With both flags true, the order is confirm dialog,
        // then finish dialog, then acceleration. If the user never confirms, acceleration does not
        // start.
        if (Preferences.getBoolean("PREFS_ATTENTION_ACCELERATION_FORCE_STOP_DIALOG")) {
            view?.showConfirmDialog { maybeShowForceStopDialog(allSelectedItems) }
        } else {
            maybeShowForceStopDialog(allSelectedItems)
        }
    }

    private fun maybeShowForceStopDialog(allSelectedItems: ArrayList<ProcessInfo>) {

        if (Preferences.getBoolean("PREFS_ABOUT_ACCELERATION_FORCE_STOP_DIALOG")) {
            view?.showFinishDialog {
                showAdAndMakeAcceleration(allSelectedItems)
            }
        } else {
            showAdAndMakeAcceleration(allSelectedItems)
        }
    }

    /**
     * Requests the overlay and accessibility permissions, filtering out any already granted.
     * isGranted is read before the request, so onAccessibilityResult sees the state from before
     * the user acted. The startRequest callback reruns this method. With no permissionManager,
     * nothing happens and the item stays selected.
     */
    private fun checkAccessibilityPermission() {
        Tools.logDebug(TAG, "accessibilityPermission()")

        val type = PermissionType.ACCESSIBILITY_SERVICE

        val isGranted = type.isGranted(view?.getActivity())

        permissionManager?.let { pm ->
            pm.startRequest(ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY,
                PermissionRequestLogic.ACCESSIBILITY_FORCE_STOP_PERMISSION_REQUEST_LOGIC_CODE,
                callback = { onAccessibilityPermissionRequested(this) })?.let { rl ->
                rl.
                    withPermissions(
                        *PermissionManager
                            .filterNotGranted(
                                Res.getContext(),
                                PermissionType.PIP_OR_OVERLAY.makePermission(reasonText = Res.getStringById(R.string.pip_or_overlay_permission_reason)),
                                type.makePermission(reasonText = Res.getStringFormatted(R.string.text_on_force_stop_accessibility_permission, Res.getStringById(R.string.clear_cache_accessibility_service_label)))))
                    ?.requestPermissions(
                        { onAccessibilityResult(isGranted, this) },
                        { onAccessibilityDenied(this) })
            }
        }
    }

    /**
     * Only when accessibility was already granted before the request and the stored flag is 0 does
     * the process dialog appear. Accepting it sets the flag to 1 so it is not shown again, and
     * declining unselects the item. When permission was not granted beforehand, the flag is set to
     * 1 and no dialog is shown.
     */
    private fun onAccessibilityResult(
        isGranted: Boolean,
        presenter: AccelerationDetailPresenter
    ) {
        if (isGranted) {
            if (Preferences.getInt("PREFS_ABOUT_TURN_ON_SMART_ACCELERATION_FORCE_STOP_DIALOG") == 0) {
                presenter.view?.showProcessDialog { doRepeat ->
                    if (doRepeat) {
                        Preferences.setInt("PREFS_ABOUT_TURN_ON_SMART_ACCELERATION_FORCE_STOP_DIALOG", 1)
                    } else {
                        presenter.clearSelectedForceStopItem()
                    }
                }
            }
        } else {
            Preferences.setInt("PREFS_ABOUT_TURN_ON_SMART_ACCELERATION_FORCE_STOP_DIALOG", 1)
        }
    }

    private fun onAccessibilityDenied(presenter: AccelerationDetailPresenter) {
        presenter.clearSelectedForceStopItem()
    }

    /**
     * Requests background activity start and usage statistics, skipping any already granted. A
     * grant rescans, and a denial does nothing.
     */
    private fun checkStatisticsPermissions() {
        Tools.logDebug(TAG, "statisticsPermissions()")

        permissionManager?.let { pm ->
            pm.startRequest(ActivityRequestCode.ACCELERATION_DETAIL_ACTIVITY,
                PermissionRequestLogic.ACTIVATE_FORCE_STOP_PERMISSION_REQUEST_LOGIC_CODE,
                callback = {  onStatisticsPermissionRequested(this) })?.let { rl ->
                rl.withPermissions(
                    *PermissionManager.filterNotGranted(Res.getContext(),
                        PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(reasonText = Res.getStringById(R.string.start_activity_from_background_permission_reason)),
                        PermissionType.STATISTICS.makePermission(reasonText = Res.getStringById(R.string.force_stop_statistics_permission_reason))))?.requestPermissions(
                        { onStatisticsPermissionGranted(this) },
                        { onStatisticsPermissionDenied()})
            }
        }
    }

    /**
     * No ad is shown here; it goes straight to makeAcceleration.
     */
    private fun showAdAndMakeAcceleration(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "tryShowAdAndMakeAcceleration()")
        makeAcceleration(allSelectedItems)
    }

    /**
     * Sets a fresh status synchronously, with totalSize equal to all selected processes. For
     * example, 3 kill items plus 2 force-stop items give a totalSize of 5. When no non-force-stop
     * item is selected, the kill step is skipped and the force-stop step starts at once.
     */
    private fun makeAcceleration(allSelectedItems: ArrayList<ProcessInfo>) {
        Tools.logDebug(TAG, "makeAcceleration()")

        view?.showState(AccelerationDetailContract.Companion.State.ACCELERATION)
        AccelerateTools.getAccelerationStatusData().setValue(CleaningStatus(CleaningStatus.Companion.TypeWork.FORCE_STOP,
            totalSize = allSelectedItems.size.toLong()))
        val stepWithoutForceStopSelectedItems =
            AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.WITHOUT_FORCE_STOP, true)

        if (stepWithoutForceStopSelectedItems.isEmpty()) {
            killSelectedOrFinish()
            return
        }

        val stepWithForceStopSelectedItems =
            AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.ONLY_FORCE_STOP, true)
        // The Pair's second value is true when no force-stop items are selected. On success, the
        // force-stop step follows through onKillSuccess.
        killProcessTask.executeWithCallbacks(Pair(stepWithoutForceStopSelectedItems, stepWithForceStopSelectedItems.isEmpty()),
            { onKillSuccess(this) },
            { error -> onKillError(this, error) }
        )
    }

    //region listeners for async jobs
    private fun onKillSuccess(presenter: AccelerationDetailPresenter) {
        presenter.killSelectedOrFinish()
    }

    /**
     * A kill failure ends the screen in the finished state without running the force-stop step.
     */
    private fun onKillError(presenter: AccelerationDetailPresenter, error: Throwable) {
        Tools.logErrorWithThrowable(presenter.TAG, "error:", error)
        presenter.view?.showState(AccelerationDetailContract.Companion.State.FINISH_ACCELERATION)
        presenter.view?.showLoading()
    }

    /**
     * Shows the success toast and reports true.
     */
    private fun onClearCacheSuccess(callback: (b: Boolean) -> Unit, b: Boolean) {
        Tools.showToast2(Res.getStringById(R.string.text_success_clear_cache))

        callback.invoke(true)
    }

    private fun onClearCacheError(callback: (b: Boolean) -> Unit, error: Throwable) {
        Tools.showToast2(Res.getStringById(R.string.text_fail_clear_cache))

        callback.invoke(false)
    }

    private fun onIgnoredAppAdded(pkgName: String, id: Long) {
        Tools.logInfo(TAG, "addAppToIgnoreList($pkgName success")
        onCleanClick()
    }

    private fun onIgnoredAppAddError(pkgName: String, error: Throwable) {
        Tools.logErrorWithThrowable(TAG, "ERROR: addAppToIgnoreList($pkgName)", error)
    }

    /**
     * Replaces the whole list with the new scan result. The last argument is true only when more
     * than one trash type came back. The screen state is then set from whether any items exist.
     */
    private fun onTrashListLoaded(trashList: List<TrashType>) {
        trashItems.clear()
        trashItems.addAll(
            StorageTools.makeTrashList(
                trashList,
                1,
                trashList.size > 1
                                      )
                         )

        if (trashItems.isNotEmpty()) {
            view?.showItems(trashItems)
        } else {
            view?.showEmptyState()
        }
        tryCancelAnalysis(TypeActionCancelAnalysis.FIND_ACCELERATION)
    }

    /**
     * No state change is made, so the view keeps whatever state it showed before the error.
     */
    private fun onTrashListError(error: Throwable) {
        view?.hideContent()
    }
    //endregion

    private fun onAccessibilityPermissionRequested(presenter: AccelerationDetailPresenter) {
        presenter.checkAccessibilityPermission()
    }

    private fun onStatisticsPermissionRequested(presenter: AccelerationDetailPresenter) {
        presenter.checkStatisticsPermissions()
    }

    private fun onStatisticsPermissionGranted(presenter: AccelerationDetailPresenter) {
        presenter.onCleanClick()
    }

    private fun onStatisticsPermissionDenied() {
    }

    /**
     * Second step of a run. Force-stop starts from the current status numbers, so its progress
     * adds to what the kill step reported, with 1000 ms between apps. With no force-stop items,
     * the run is marked finished instead.
     */
    private fun killSelectedOrFinish() {
        val selectedItems = AccelerateTools.getSelectedItems(trashItems, TypeSelectedItemForAcceleration.ONLY_FORCE_STOP, true)

        if (selectedItems.isNotEmpty()) {

            val cleanedSize = AccelerateTools.getAccelerationStatusData().value?.cleanedSize ?: 0L
            val realCleanedSize = AccelerateTools.getAccelerationStatusData().value?.realCleanedSize ?: 0L
            val totalSize = AccelerateTools.getAccelerationStatusData().value?.totalSize ?: 0L
            ClearCacheAccessibilityManager.getInstance(this).setLogging(isLoggingEnabled())
                .setDelayBetweenApps(1000L)
                .setCurrentStartingParams(cleanedSize, realCleanedSize, totalSize).forceStop(selectedItems)

        } else {
            with(AccelerateTools.getAccelerationStatusData()) {
                value?.apply {
                    state = CleaningStatus.Companion.State.FINISH
                    postValue(this)
                }
            }
        }
    }

    /**
     * Clearing it after the call keeps a second back press or rating return from running it again.
     */
    private fun invokeRatingCallback() {
        Tools.logDebug(TAG, "doCallbackAfterRating($ratingCallback)")

        ratingCallback?.invoke()
        ratingCallback = null
    }

    /**
     * The action type is only logged. The outcome is always a reset to the items or empty state.
     */
    private fun tryCancelAnalysis(typeAction: TypeActionCancelAnalysis) {
        Tools.logDebug(TAG, "tryCancelAnalysis(${typeAction.name})")
        resetAnalysisState()
    }

    private fun resetAnalysisState() {
        Tools.logDebug(TAG, "cancelAnalysis()")
        view?.showState(if (trashItems.isNotEmpty()) {
            AccelerationDetailContract.Companion.State.SHOW_ITEMS
        } else {
            AccelerationDetailContract.Companion.State.SHOW_EMPTY_ITEMS
        })
    }
    //endregion

    private enum class TypeActionCancelAnalysis {
        FIND_ACCELERATION
    }
}
