/*
 * Drives the acceleration screen: it scans for running processes and apps that can be
 * force-stopped, shows them as expandable items, and runs the chosen clean-up. Scan results land
 * in the shared `items` list, which the selection counters, the analytics string and the
 * acceleration steps all read. A clean-up kills ordinary processes through `killProcessTask`
 * first, then hands any force-stop entries to `UserAccessibilityService`, with progress published
 * through the shared acceleration status data. Force-stop selections are guarded by chained
 * permission checks, whose results come back through `permissionObserver` keyed by three local
 * request codes. A finished clean-up can show a rating dialog, and a stored callback resumes once
 * that dialog is settled.
 */
package code.ui.main_section_cleaner.acceleration_detail

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import code.SuperCleanerApp
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.jobs.services.UserAccessibilityService
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.cleaner.KillRunningProcessesTask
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
import code.utils.consts.TypeSelectedItemForAcceleration
import code.utils.interfaces.IBaseView
import code.utils.interfaces.SupportRatingDialog
import code.utils.managers.ManagerNotifications
import code.utils.managers.OverlayAndPiPViewManager
import code.utils.managers.PermissionManager
import code.utils.managers.PermissionManager.PermissionRequestResult
import code.utils.managers.PermissionManager.PermissionRequestType
import code.utils.managers.RatingManager
import code.utils.managers.SessionManager
import code.utils.tools.AccelerateTools
import code.utils.tools.AccessibilityTools
import code.utils.tools.ExpandableItemsProcessor
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.belreren.R

class AccelerationDetailPresenter(
    private val killProcessTask: KillRunningProcessesTask,
    private val findAccelerationTask: FindAccelerationTask,
    private var clearCacheAppsTask: ClearCacheAppsTask,
    private val api: Api
) : BasePresenterSupportRatingDialog<AccelerationDetailContract.View>(),
    AccelerationDetailContract.Presenter {

    /**
     * The last clicked item, either an `InteriorItem` or a `TrashExpandableItemInfo`, kept so that
     * `cancelForceStopSelection` can undo its selection if a needed permission is denied.
     */
    private var selectedItem: Any? = null

    /**
     * Request codes for the three permission chains; `permissionObserver` uses them to tell which
     * check produced a result.
     */
    private val statisticsRequestCode = 1
    private val forceStopRequestCode = 2
    private val accessibilityRequestCode = 3

    /**
     * Held while the rating dialog is open and cleared by `doCallbackAfterRating` after it runs,
     * so it fires at most once per dialog.
     */
    private var ratingCallback: (() -> Unit)? = null

    /**
     * Routes each permission result by request code. A denial lets the view offer a retry that
     * re-runs the same check with `mustShowDialog` false. A grant re-runs the check with true,
     * which moves on to the next missing permission or, for force stop, to a rescan. The stored
     * result is reset after every handled result.
     */
    private val permissionObserver: Observer<PermissionRequestResult> = Observer { t ->
        t?.let {
            when (t.requestCode) {
                statisticsRequestCode -> {
                    if (!t.isGranted) {
                        view?.onPermissionNotGranted {
                            checkStatisticsPermission(false)
                        }
                    }
                }
                forceStopRequestCode -> {
                    if (!t.isGranted) {
                        view?.onPermissionNotGranted {
                            checkForceStopPermissions(false)
                        }
                    } else {
                        checkForceStopPermissions(true)
                    }
                }
                accessibilityRequestCode -> {
                    if (!t.isGranted) {
                        // The selection is undone before the retry is offered, so a force-stop
                        // item never stays checked while its accessibility permissions are
                        // missing.
                        cancelForceStopSelection()
                        view?.onPermissionNotGranted {
                            checkAccessibilityPermission(false)
                        }
                    } else {
                        checkAccessibilityPermission(true)
                    }
                }
            }
            PermissionManager.resetRequestResult()
        }
    }

    /**
     * Reverts the selection stored in `selectedItem`. A leaf item is simply unselected. A group
     * has its own model flipped and every sub-item unselected, and each changed model redraws
     * itself before the list is refreshed.
     */
    fun cancelForceStopSelection() {
        Tools.logD(tag, "cancelSelectForceStopExpandableItem()")

        selectedItem?.let { selectedItem ->
            when (selectedItem) {
                is InteriorItem -> {
                    selectedItem.setSelected(false)
                    selectedItem.updateView()
                    updateList()
                }
                is TrashExpandableItemInfo -> {
                    selectedItem.getModel()?.let { lastForceStopItemModel ->
                        lastForceStopItemModel.setSelected(!lastForceStopItemModel.getSelected())
                        lastForceStopItemModel.updateView()
                    }
                    selectedItem.getSubItems().forEach { subItem ->
                        subItem.getModel()?.let { model ->
                            model.setSelected(false)
                            model.updateView()
                        }
                    }
                }
            }
        }

        updateList()
    }


    /**
     * Re-checks the force-stop prerequisites with dialogs; when nothing is missing, this ends in a
     * fresh scan.
     */
    override fun refresh() {
        checkForceStopPermissions(true)
    }

    /**
     * Counts every selected entry across all groups. It reads `items` when called, so the count
     * follows the latest scan.
     */
    override fun getSelectedCount(): Int = AccelerateTools.getSelectedItems(
        items,
        TypeSelectedItemForAcceleration.ALL
    ).size

    /**
     * Expandable rows from the latest scan; replaced on each scan and read by every selection
     * query in this presenter.
     */
    private val items = ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()

    /**
     * Re-enables the clean button and starts a new scan. The second lambda shows progress; the
     * first receives the found processes.
     */
    override fun onResumeScan() {
        view?.setButtonEnabled(true)
        findAccelerationTask.execute(
            true,
            {
                // The list is cleared before refilling so it mirrors only the newest scan, with no
                // duplicates left over from earlier runs.
                items.clear()
                items.addAll(StorageTools.makeTrashList(it, 1, it.size > 1))
                if (items.isNotEmpty()) {
                    view?.showItems(items)
                } else {
                    view?.showEmpty()
                }

            },
            {
                view?.showProgress()
            }
        )
    }

    override fun getApi(): Api = api

    /**
     * Lets each group recompute its state from its children, then asks the view to refresh the
     * clean button, whose state depends on the selection.
     */
    override fun updateList() {
        items.forEach {
            ExpandableItemsProcessor.makeUpdate(it)
        }
        view?.updateCleanBtn()
    }

    /**
     * Cancels any running single-process stop so its callbacks do not reach a detached view.
     */
    override fun onDetach() {
        clearCacheAppsTask.cancel()
        super.onDetach()
    }

    /**
     * On attach, registers the status observer, refreshes the button, starts a scan, listens for
     * permission results and records how the screen was opened.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        ManagerNotifications.cancelNotification(SuperCleanerApp.getContext(), 6)

        (view as? IBaseView)?.getLifecycleOwner()?.let { lifecycleOwner ->
            AccelerateTools.getAccelerationStatusData()
                .a(lifecycleOwner, Observer { status ->
                    status?.let {
                        // Every status update reaches the view. Only a finished status is credited
                        // to the rating manager as an acceleration of `realCleanedSize` bytes and
                        // logged with both sizes.
                        view?.showCleaningStatus(it)
                        if (it.isFinished()) {
                            RatingManager.addTrueAction(
                                TrueAction(
                                    type = TrueAction.Companion.Type.ACCELERATION,
                                    sizeInByte = it.realCleanedSize.toInt()
                                )
                            )
                            logAnalytics(
                                LogBody(
                                    type = Type.TYPE_ACCELERATE_CALLBACK,
                                    screenName = ScreenName.SCREEN_ACCELERATION,
                                    label2 = "cleanedSize  = ${it.cleanedSize} realCleanedSize = ${it.realCleanedSize}",
                                    label3 = "${getForceStopTypesString()};force_stop is available = ${AccelerateTools.isAvailableForceStop()};isAccessibilityServiceEnabled = ${AccessibilityTools.isAccessibilityServiceEnabled()}"
                                ),
                                true
                            )
                        }
                    }
                })
        }

        view?.updateCleanBtn()
        onResumeScan()
        PermissionManager.observeRequestResult(
            view?.getLifecycleOwner(),
            permissionObserver
        )

        view?.getOpeningAppType()?.let { appOpeningType ->
            SessionManager.trackOpening(this, appOpeningType)
        }
    }

    /**
     * Stops an unfinished kill task and drops the permission observers tied to the view's
     * lifecycle owner.
     */
    override fun onDestroy() {
        killProcessTask.cancel()
        PermissionManager.removeRequestResultObservers(view?.getLifecycleOwner())
        super.onDestroy()
    }

    /**
     * Lets the permission manager re-evaluate after the user returns, for example from a system
     * settings screen.
     */
    override fun onResume() {
        super.onResume()
        PermissionManager.notifyResume()
    }

    /**
     * Abandons any running kill task and shows a fresh scan instead.
     */
    override fun showResults() {
        killProcessTask.cancel()
        onResumeScan()
    }

    /**
     * Handles the clean button. The acceleration time is stored even when nothing is selected, and
     * the start event is logged either way; an empty selection only shows a toast.
     */
    override fun clearSelection() {
        Preferences.setAccelerationTime(System.currentTimeMillis())
        val selectedItems =
            AccelerateTools.getSelectedItems(
                items,
                TypeSelectedItemForAcceleration.ALL
            )
        if (selectedItems.isEmpty()) {
            Tools.showToast(Res.getString(R.string.d_nothing_erase_short), false)
        } else {
            startAcceleration(selectedItems)
        }

        logAnalytics(
            LogBody(
                type = Type.TYPE_ACCELERATE_START,
                screenName = ScreenName.SCREEN_ACCELERATION,
                category1 = Category1.CATEGORY_BUTTON_CLICK,
                label1 = Label1.LABEL_HEADER_CLEAN,
                label2 = "${getForceStopTypesString()}",
                label3 = "force_stop is available = ${AccelerateTools.isAvailableForceStop()};isAccessibilityServiceEnabled = ${AccessibilityTools.isAccessibilityServiceEnabled()}"
            ),
            true
        )
    }

    /**
     * Builds a comma-joined tag of the selected item kinds for analytics. With ACTIVE_PROCESSES
     * and UNUSED_APPS_FORCE_STOP selected, it returns those two values, each followed by a comma.
     * It returns an empty string when nothing is selected.
     */
    fun getForceStopTypesString(): String {
        val builder = StringBuilder()
        if (AccelerateTools.getSelectedItems(
                items,
                TypeSelectedItemForAcceleration.ALL
            ).isNotEmpty()
        ) {
            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.ACTIVE_PROCESSES
                )
            ) {
                builder.append(TrashType.Type.ACTIVE_PROCESSES).append(",")
            }

            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.LAST_APPS_FORCE_STOP
                )
            ) {
                builder.append(TrashType.Type.LAST_APPS_FORCE_STOP).append(",")
            }

            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.UNUSED_APPS_FORCE_STOP
                )
            ) {
                builder.append(TrashType.Type.UNUSED_APPS_FORCE_STOP).append(",")
            }

            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.NEVER_USED_APPS_FORCE_STOP
                )
            ) {
                builder.append(TrashType.Type.NEVER_USED_APPS_FORCE_STOP)
            }
        }

        return builder.toString()
    }

    /**
     * Second stage of a clean-up. It hands the selected force-stop apps, the current status and
     * the stored timeout to the accessibility service. With no such apps, it marks the current
     * status FINISH and publishes it, so observers still see the run end.
     */
    private fun startForceStopService() {
        val forceStopList =
            AccelerateTools
                .getSelectedItems(items, TypeSelectedItemForAcceleration.ONLY_FORCE_STOP, true)

        if (forceStopList.isNotEmpty()) {
            val forceStopTimeout = Preferences.getForceStopTimeout()
            UserAccessibilityService.start(
                view?.getActivity(),
                1,
                forceStopList,
                AccelerateTools.getAccelerationStatusData().a(),
                forceStopTimeout
            )
        } else {
            AccelerateTools.getAccelerationStatusData().a()?.let { value ->
                value.state = CleaningStatus.Companion.State.FINISH
                AccelerateTools.getAccelerationStatusData().b(value)
            }
        }
    }

    /**
     * Publishes a fresh FORCE_STOP status whose total counts every selected entry. Note that
     * `forceStopList` here holds the entries that need no force stop. For example, two plain
     * processes and one force-stop app give a total of 3; the kill task gets the two processes,
     * then the service gets the one app.
     */
    private fun makeAcceleration(selectedItems: ArrayList<ProcessInfo>) {
        Tools.logD(tag, "makeAcceleration()")
        view?.setProgress(1)
        AccelerateTools.getAccelerationStatusData()
            .b(
                CleaningStatus(
                    CleaningStatus.Companion.TypeWork.FORCE_STOP,
                    totalCount = selectedItems.size
                )
            )
        val forceStopList =
            AccelerateTools
                .getSelectedItems(items, TypeSelectedItemForAcceleration.WITHOUT_FORCE_STOP, true)
        // With no plain processes to kill, the kill task is skipped and the force-stop stage
        // starts at once.
        if (forceStopList.isEmpty()) {
            startForceStopService()
        } else {
            // The pair's flag is true when no force-stop entries are selected. Only a successful
            // kill continues to the force-stop stage; an error sets progress to 2 and hides the
            // progress view.
            killProcessTask.execute(
                Pair(
                    forceStopList,
                    AccelerateTools
                        .getSelectedItems(items, TypeSelectedItemForAcceleration.ONLY_FORCE_STOP, true)
                        .isEmpty()
                ),
                {
                    startForceStopService()
                },
                {
                    Tools.logE(tag, "error:", it)
                    view?.setProgress(2)
                    view?.hideProgress()
                }
            )
        }
    }

    /**
     * When overlays are available, or no force-stop app is selected, the clean-up starts at once.
     * Otherwise the attention step and then the about step may run first; each is skipped when its
     * preference flag is false.
     */
    private fun startAcceleration(selectedItems: ArrayList<ProcessInfo>) {
        if (OverlayAndPiPViewManager.isAvailable()) {
            makeAcceleration(selectedItems)
        } else {
            val onlyForceStopList = AccelerateTools.getSelectedItems(
                items,
                TypeSelectedItemForAcceleration.ONLY_FORCE_STOP,
                false
            )
            if (onlyForceStopList.isEmpty()) {
                makeAcceleration(selectedItems)
            } else {
                if (!Preferences.getBoolean("PREFS_ATTENTION_ACCELERATION_FORCE_STOP_DIALOG")) {
                    checkShowAboutDialog(selectedItems)
                } else {
                    view?.runAfterPermission {
                        checkShowAboutDialog(selectedItems)
                    }
                }
            }
        }
    }

    /**
     * Second gate: when its flag is set, the view decides when to continue, and the clean-up
     * starts from the view's callback.
     */
    private fun checkShowAboutDialog(selectedItems: ArrayList<ProcessInfo>) {
        if (!Preferences.getBoolean("PREFS_ABOUT_ACCELERATION_FORCE_STOP_DIALOG")) {
            makeAcceleration(selectedItems)
        } else {
            view?.runWhenReady {
                makeAcceleration(selectedItems)
            }
        }
    }

    /**
     * A return from the settings item screen triggers a rescan, because installed or running apps
     * may have changed; a return from the rate request resumes the stored rating callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code) {
            onResumeScan()
        } else if (requestCode == ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code) {
            doCallbackAfterRating()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both supertypes provide `logAnalytics`, so the contract interface's implementation is chosen
     * explicitly.
     */
    override fun logAnalytics(body: LogBody, async: Boolean) {
        super<AccelerationDetailContract.Presenter>.logAnalytics(body, async)
    }

    override fun processCancelRatingDialog() {
        Tools.logD(tag, "processCancelRatingDialog($ratingCallback)")
        doCallbackAfterRating()
    }

    /**
     * Any rating other than 5 resumes at once. For 5, the callback waits for the rate request's
     * `onActivityResult`.
     */
    override fun onPositionSelected(position: Int) {
        Tools.logD(tag, "processSetRating($position, ${ratingCallback})")
        when (position) {
            5 -> {
                // wait of background of onActivityResult
            }
            else -> {
                doCallbackAfterRating()
            }
        }
    }

    private fun doCallbackAfterRating() {
        Tools.logD(tag, "doCallbackAfterRating(${ratingCallback})")
        ratingCallback?.invoke()
        ratingCallback = null
    }

    /**
     * A group is remembered and permission-checked only when its model ends up selected;
     * unselecting it needs no permission.
     */
    override fun onTrashItemClick(model: TrashExpandableItemInfo) {
        updateList()
        model.getModel()?.let {
            if (it.getSelected()) {
                selectedItem = model
                checkAccessibilityPermission(true)
            } else return@let
        }
    }

    /**
     * Every clicked leaf is remembered, but only selecting a force-stop app starts the
     * accessibility permission chain.
     */
    override fun onItemClick(model: InteriorItem) {
        updateList()

        selectedItem = model
        if (model.isForceStopApp()) {
            if (model.getSelected()) {
                checkAccessibilityPermission(true)
            } else return
        }
    }

    /**
     * Stops one process through the cache task, showing a toast and reporting true or false
     * through `mCallback`. An exception thrown while starting the task is only logged, and
     * `mCallback` is not called.
     */
    override fun stopProcess(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        try {
            clearCacheAppsTask.execute(
                listOf(pInfo),
                {
                    Tools.showToast(Res.getString(R.string.d_success_stop_process_run_title))
                    mCallback(true)
                },
                {
                    Tools.showToast(Res.getString(R.string.d_fail_stop_run_process_title))
                    mCallback(false)
                }
            )
        } catch (ex: Throwable) {
            Tools.logE(tag, "ERROR!!! clearCache($pInfo)", ex)
        }
    }

    /**
     * When the view reports that a force-stop-related permission flow ended, the pending selection
     * is undone and the stored result is reset.
     */
    override fun onPermissionResult(permissionRequestType: PermissionRequestType) {
        PermissionManager.resetRequestResult()
        when (permissionRequestType) {
            PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
            PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE,
            PermissionRequestType.GET_OVERLAY_PERMISSION,
            PermissionRequestType.GET_PIP_PERMISSION -> {
                cancelForceStopSelection()
            }
            else -> {
            }
        }
    }

    /**
     * Runs `callback` at once unless the last clean-up finished, rating is available and the
     * activity can host the rating dialog. In that case the callback is stored and runs after the
     * dialog is cancelled or rated.
     */
    override fun runAfterAd(callback: () -> Unit) {
        if (AccelerateTools.getAccelerationStatusData().a()?.isFinished() == true) {
            if (RatingManager.isAvailable()) {
                val activity = view?.getActivity() as? SupportRatingDialog
                if (activity != null) {
                    ratingCallback = callback
                    RatingManager.showRatingDialog(activity, true)
                } else {
                    callback()
                }
            } else {
                callback()
            }
        } else {
            callback()
        }
    }

    /**
     * Each permission check works the same way. `EMPTY` means nothing is missing. Otherwise the
     * view shows a dialog when `mustShowDialog` is set or the activity or request code is
     * unavailable; if not, the permission action is launched directly with them.
     */
    private fun checkStatisticsPermission(mustShowDialog: Boolean) {
        Tools.logD(tag, "checkOnlyStatisticsPermission($mustShowDialog)")

        val permission = PermissionManager.checkPermissions(
            statisticsRequestCode,
            PermissionRequestType.GET_STATISTICS_PERMISSION
        )

        if (PermissionRequestType.EMPTY != permission.type) {
            val activity = view?.getActivity() as? AppCompatActivity
            val activityRequestCode = view?.getActivityRequestCode()
            if (mustShowDialog || activity == null || activityRequestCode == null) {
                view?.registerActivityCallback(permission.action)
            } else {
                permission.action?.let {
                    it(activity, activityRequestCode)
                }
            }
        }
    }

    private fun checkForceStopPermissions(mustShowDialog: Boolean) {
        Tools.logD(tag, "checkActivateForceStopPermissions($mustShowDialog)")

        val permission = PermissionManager.checkPermissions(
            forceStopRequestCode,
            PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
            PermissionRequestType.GET_STATISTICS_PERMISSION
        )

        // All force-stop prerequisites are granted, so the list is rescanned to reflect them.
        if (PermissionRequestType.EMPTY == permission.type) {
            onResumeScan()
        } else {
            val activity = view?.getActivity() as? AppCompatActivity
            val activityRequestCode = view?.getActivityRequestCode()
            if (mustShowDialog || activity == null || activityRequestCode == null) {
                when (permission.type) {
                    PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION -> {
                        view?.requestStartActivityFromBackgroundPermission(permission.action)
                    }
                    PermissionRequestType.GET_STATISTICS_PERMISSION -> {
                        view?.requestStatisticsPermission(permission.action)
                    }
                    else -> {
                    }
                }
            } else {
                permission.action?.let {
                    it(activity, activityRequestCode)
                }
            }
        }
    }

    /**
     * The set of required permissions depends on the device: overlay permission where overlays are
     * available, otherwise picture-in-picture where that is available, otherwise only background
     * start and the accessibility service.
     */
    private fun checkAccessibilityPermission(mustShowDialog: Boolean) {
        Tools.logD(tag, "checkStartCleanerAccessibilityService($mustShowDialog)")

        val requestList = when {
            OverlayAndPiPViewManager.isAvailable() -> {
                arrayOf(
                    PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                    PermissionRequestType.GET_OVERLAY_PERMISSION,
                    PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
                )
            }
            OverlayAndPiPViewManager.isAvailablePip() -> {
                arrayOf(
                    PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                    PermissionRequestType.GET_PIP_PERMISSION,
                    PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
                )
            }
            else -> arrayOf(
                PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION,
                PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE
            )
        }

        val permission = PermissionManager.checkPermissions(
            accessibilityRequestCode,
            *requestList
        )

        if (PermissionRequestType.EMPTY != permission.type) {
            val activity = view?.getActivity() as? AppCompatActivity
            val activityRequestCode = view?.getActivityRequestCode()
            if (mustShowDialog || activity == null || activityRequestCode == null) {
                when (permission.type) {
                    PermissionRequestType.GET_START_ACTIVITY_FROM_BACKGROUND_PERMISSION -> {
                        view?.requestStartActivityFromBackgroundPermission(permission.action)
                    }
                    PermissionRequestType.GET_OVERLAY_PERMISSION -> {
                        view?.requestOverlayPermission(permission.action)
                    }
                    PermissionRequestType.GET_PIP_PERMISSION -> {
                        view?.requestPipPermission(permission.action)
                    }
                    PermissionRequestType.START_CLEANER_ACCESSIBILITY_SERVICE -> {
                        view?.requestAccessibilityServicePermission(permission.action)
                    }
                    else -> {
                    }
                }
            } else {
                permission.action?.let {
                    it(activity, activityRequestCode)
                }
            }
        }
    }
}
