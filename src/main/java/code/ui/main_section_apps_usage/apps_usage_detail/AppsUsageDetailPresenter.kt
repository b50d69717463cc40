/*
 * Presenter for the apps usage detail screen: it finds app-related trash types, turns them into
 * expandable list items, tracks which ones the user selects, and mirrors force-stop progress into
 * a shared acceleration status. onCreate2 puts the view in ANALYZING_DATA, binds observers for the
 * shared status and the next-action task, and then loads items unless the status is already FINISH
 * or the view is running its own permission flow. Loading goes through onAccelerationDone, and its
 * result is stored in items, which selection helpers and cancelAnalysis read later. Selecting a
 * force-stop entry first requires overlay and accessibility permissions, and pendingModel
 * remembers the clicked entry so a refusal can undo the selection.
 */
package code.ui.main_section_apps_usage.apps_usage_detail

import android.content.Context
import android.content.Intent

import androidx.lifecycle.lifecycleScope

import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrashType
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.database.app.IgnoredListAppDBRepository
import code.data.database.app.StoppedAppDB
import code.data.database.app.StoppedAppDBRepository
import code.data.items.BaseTrashItemView
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.TrashExpandableItemInfo
import code.jobs.task.cleaner.ClearCacheAppsTask
import code.jobs.task.cleaner.FindAccelerationTask
import code.jobs.task.manager.FindNextActionTask
import code.network.api.Api
import code.network.api.LogBody
import code.ui.base.BasePresenterSupportRatingDialog
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label1
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.consts.TypeSelectedItemForAcceleration
import code.utils.interfaces.ISupportCustomAnalytics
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
import com.belreren.clear_cache_accessibility_service.IForceStopAccessibilityService

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Besides the screen contract, it implements the force-stop accessibility callbacks (resetService,
 * prepareNextApp, getAppPackageName, showForceStopProgress) and custom analytics.
 */
class AppsUsageDetailPresenter(
    private val findAppsUsageTask: FindAccelerationTask,
    private var clearCacheAppsTask: ClearCacheAppsTask,
    override val api: Api,
    private var findNextAction: FindNextActionTask,
    private var stoppedAppDBRepository: StoppedAppDBRepository,
    private val ignoredListAppDBRepository: IgnoredListAppDBRepository
) : BasePresenterSupportRatingDialog<AppsUsageDetailContract.View>(),
    AppsUsageDetailContract.Presenter, IForceStopAccessibilityService, ISupportCustomAnalytics {

    /**
     * Last clicked InteriorItem or TrashExpandableItemInfo, used by
     * cancelSelectForceStopExpandableItem to undo that selection when permission or the confirm
     * dialog is refused.
     */
    private var pendingModel: Any? = null
    /**
     * Run at most once and then cleared by doCallbackAfterRating.
     */
    private var ratingCallback: (() -> Unit)? = null

    /**
     * Rebuilt on each successful load by onItemsLoaded. getSelectedTrashTypes and cancelAnalysis
     * read it afterwards.
     */
    private val items = mutableListOf<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()

    private var disposables = CompositeDisposable()


    private enum class TypeActionCancelAnalysis {
        FIND_ACCELERATION
    }

    override fun onCreate2() {
        super.onCreate2()

        // Any posted acceleration and reminder notifications are dismissed as soon as this screen
        // is created.
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.ACCELERATION.id)
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.REMINDER.id)

        view?.setState(AppsUsageDetailContract.Companion.State.ANALYZING_DATA)

        // Both observers are tied to the view's lifecycle owner, so no status or next-action
        // updates arrive if the view has none.
        view?.getLifecycleOwner()?.let {
            AccelerateTools.getAccelerationStatusData().observe(it) { status ->
                onAccelerationStatusChanged(status)
            }

            findNextAction.getStatusLiveData().observe(it) { action ->
                action?.let { onNextActionChanged(it) }
            }
        }

        view?.getOpeningAppType()?.let {
            SessionManager.setOpeningAppType(this, it)
        }

        // The next-action result is delivered asynchronously through the observer registered
        // above.
        findNextAction.execute(TrueAction.Companion.Type.APPS_USAGE)

        // A null status also passes this check, so loading starts unless a finished status is
        // already present.
        if (AccelerateTools.getAccelerationStatusData().value?.state != CleaningStatus.Companion.State.FINISH) {
            // When the view reports its own permission request logic, loading is left to that flow
            // instead of starting here.
            if ((view as? IPermissionLogicCode)?.hasPermissionRequestLogic() == true) return
            onAccelerationDone()
        }
    }

    /**
     * Only the existing status object is updated; with a null value nothing happens. Reassigning
     * the same object is what notifies observers, because mutating its fields alone does not.
     */
    override fun resetService() {
        val status = AccelerateTools.getAccelerationStatusData()
        status.value?.let {
            it.state = CleaningStatus.Companion.State.FINISH
            status.value = it
        }
    }

    override fun prepareNextApp() = Unit

    /**
     * Only ProcessInfo carries a package here; any other object yields an empty string.
     */
    override fun getAppPackageName(app: Any): String {
        return (app as? ProcessInfo)?.appPackage ?: ""
    }

    /**
     * Builds a comma-separated record of the selected trash types for analytics, checked in a
     * fixed order. It returns an empty string when nothing is selected. For example, with the
     * first and last types selected the result is their two string forms joined by one comma. With
     * only a middle type selected, the result is that type followed by a comma.
     */
    fun getSelectedTrashTypes(): String {
        val stringBuilder = StringBuilder()
        if (AccelerateTools.getSelectedItems(items, TypeSelectedItemForAcceleration.ALL)
                .isNotEmpty()
        ) {
            if (StorageTools.hasThisTypeInSelectedItems(items, TrashType.Type.ACTIVE_PROCESSES)) {
                stringBuilder.append(TrashType.Type.ACTIVE_PROCESSES).append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.LAST_APPS_FORCE_STOP
                )
            ) {
                stringBuilder.append(TrashType.Type.LAST_APPS_FORCE_STOP).append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.UNUSED_APPS_FORCE_STOP
                )
            ) {
                stringBuilder.append(TrashType.Type.UNUSED_APPS_FORCE_STOP).append(",")
            }
            if (StorageTools.hasThisTypeInSelectedItems(
                    items,
                    TrashType.Type.NEVER_USED_APPS_FORCE_STOP
                )
            ) {
                stringBuilder.append(TrashType.Type.NEVER_USED_APPS_FORCE_STOP)
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Every item is pushed through makeUpdate after a selection change so that group and child
     * views reflect the new state.
     */
    override fun onCleanClick() {
        items.forEach { item ->
            ExpandableItemsProcessor.makeUpdate(item)
        }
    }

    override fun onItemClick(model: InteriorItem) {
        onCleanClick()
        // The model is remembered even when no permission flow follows. The flow only starts for a
        // selected force-stop item.
        pendingModel = model
        if (model.isForceStopApp() && model.selected) {
            accessibilityPermission()
        }
    }

    override fun onGroupClick(model: TrashExpandableItemInfo) {
        onCleanClick()
        // A group is remembered only when it has just become selected, since only then does it
        // need the accessibility permission.
        if (model.model?.selected == true) {
            pendingModel = model
            accessibilityPermission()
        }
    }

    override fun onStopClick() {
        // The stop button completes any pending rating callback instead of touching the running
        // tasks.
        Tools.logDebug(TAG, "processCancelRatingDialog($ratingCallback)")
        doCallbackAfterRating()
    }

    override fun getAnalyzedSize(): Long {
        // The stored analyzed size comes from a different preference when the screen was opened
        // with an app type.
        return if (view?.getOpeningAppType() == null) {
            Preferences.getAppsUsageAnalyzedSize()
        } else {
            Preferences.getAppsUsageOneTouchAnalyzedSize()
        }
    }

    override fun showForceStopProgress(
        expected: Long,
        real: Long,
        total: Long,
        nextApp: Any
    ) {
        Tools.logDebug(
            TAG,
            "progressServiceForceStopOperation($expected, $real, $total)"
        )

        // Each app reported by the accessibility service is saved to the stopped-apps table on the
        // io scheduler, fire-and-forget, without waiting for the insert.
        val foreceStopApp = (nextApp as? ProcessInfo)?.appPackage
        if (foreceStopApp != null) {
            stoppedAppDBRepository.insertAsync(
                StoppedAppDB(0L, foreceStopApp)
            )
                .subscribeOn(Schedulers.io())
                .subscribe()
        }

        // Progress numbers are written into the shared status object. With no status present, the
        // progress is dropped.
        AccelerateTools.getAccelerationStatusData().value?.let {
            it.cleanedSize = expected
            it.realCleanedSize = real

            // Falls back to the package name when the app has no name
            it.text = (nextApp as? ProcessInfo)?.let { info ->
                info.appName.ifEmpty { info.appPackage }
            } ?: ""

            // postValue lets this run from a background thread; observers receive the update later
            // on the main thread.
            AccelerateTools.getAccelerationStatusData().postValue(it)
        }
    }

    fun cancelSelectForceStopExpandableItem() {
        // Undoes the selection made just before a refused permission request or a declined confirm
        // dialog, then refreshes all items.
        Tools.logDebug(TAG, "cancelSelectForceStopExpandableItem()")
        if (pendingModel != null) {
            if (pendingModel is InteriorItem) {
                (pendingModel as InteriorItem).let {
                    it.selected = false
                    it.updateView()
                }

                onCleanClick()
            } else if (pendingModel is TrashExpandableItemInfo) {
                (pendingModel as TrashExpandableItemInfo).let {
                    it.model?.let { pendingModelModel ->
                        pendingModelModel.selected = !pendingModelModel.selected
                        pendingModelModel.updateView()
                    }

                    it.subItems.forEach { subItem ->
                        subItem.model?.let { itemModel ->
                            itemModel.selected = false
                            itemModel.updateView()
                        }
                    }
                }
            }
        }

        onCleanClick()
    }

    override fun finishAcceleration(isFinishedAndShowNow: Boolean?, callback: () -> Unit) {
        Tools.logDebug(TAG, "processCancel($isFinishedAndShowNow)")
        // The offer is shown only for a true flag and an available activity. In every other case
        // the callback runs directly.
        if (isFinishedAndShowNow == true) {
            view?.getActivity()?.let {
                PhUtils.showOfferWithCallback(it) {
                    callback.invoke()
                }
            } ?: run {
                callback.invoke()
            }
        } else {
            callback.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Returning from the settings screen reloads the list.
            ActivityRequestCode.SETTINGS_ITEM_ACTIVITY.code -> {
                onAccelerationDone()
            }
            ActivityRequestCode.RATE_APP_GOOGLE_PLAY.code -> {
                doCallbackAfterRating()
            }
            ActivityRequestCode.IGNORED_APPS_LIST_ACTIVITY.code -> {
                // After the ignored-apps list, the list is reloaded only when that screen reports
                // a change through the boolean extra.
                if (data?.getBooleanExtra("EXTRA_NEED_UPDATE", false) == true) {
                    onAccelerationDone()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override val context: Context
        get() = view?.getActivity() ?: Res.getContext()

    override fun onDestroy() {
        // Clearing the shared status on destroy leaves no stale progress for the next screen. The
        // status observer ignores null.
        AccelerateTools.getAccelerationStatusData().postValue(null)
        super.onDestroy()
    }

    override fun onStop() {
        // A cache-clearing run still in progress is cancelled whenever the screen stops.
        clearCacheAppsTask.cancel()
        super.onStop()
    }

    override fun loadItems() {
        // Items are loaded only after the statistics permissions are granted.
        statisticsPermissions()
    }

    override fun stopProcess(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit) {
        // Clears cache for one process and reports true or false through mCallback. If the call
        // itself throws, the error is only logged and mCallback is never invoked.
        try {
            clearCacheAppsTask.executeWithCallbacks(
                    listOf(pInfo), { onClearCacheSuccess(mCallback, it) },
                    { onClearCacheFailure(mCallback, it) })
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! clearCache($pInfo)", t)
        }

    }

    fun onCreateAnalytics() {
        PhUtils.refreshPremiumStatus()
    }

    override fun onStartAcceleration() {
        // The UI switches states first; the analytics event then records which trash types were
        // selected at that moment.
        onStartClicked()
        PhUtils.logEvent("app_usage_start")
        sendCustomAnalytics(
            LogBody(
                type = Type.getStartAction(),
                screenName = ScreenName.getAppsUsageDetail(),
                category = Category.appsUsage,
                label = Label1.getStart(),
                log = getSelectedTrashTypes()
            ), true
        )
    }

    override fun onAccelerationDone() {
        // Success hands the found types to onItemsLoaded. Failure only puts the view back into
        // loading.
        findAppsUsageTask.executeWithCallbacks(true, { onItemsLoaded(this, it) },
            {
                onItemsLoadFailed(this, it)
            })
    }

    override fun sendCustomAnalytics(body: LogBody, isOnce: Boolean) {
        super<ISupportCustomAnalytics>.sendCustomAnalytics(body, isOnce)
    }

    //Private

    private fun accessibilityPermission() {
        // The permission state is read before the request, so the success branch can tell whether
        // accessibility was already granted or has just been granted. Only the overlay and
        // accessibility permissions still missing are requested, and this method is passed as the
        // retry action. If accessibility was already granted and the dialog flag is 0, a confirm
        // dialog appears: declining undoes the selection, and accepting sets the flag to 1 so it
        // is not shown again. A fresh grant sets the flag directly, and a refusal undoes the
        // selection.
        Tools.logDebug(TAG, "accessibilityPermission()")

        val hasPermission = PermissionType.ACCESSIBILITY_SERVICE.isGranted(view?.getActivity())

        permissionManager?.startRequest(
            ActivityRequestCode.APPS_USAGE_DETAIL_ACTIVITY,
            PermissionRequestLogic.ACCESSIBILITY_FORCE_STOP_PERMISSION_REQUEST_LOGIC_CODE,
            null,
            ::accessibilityPermission
        )?.withPermissions(
            *PermissionManager.filterNotGranted(
                Res.getContext(),
                PermissionType.PIP_OR_OVERLAY.makePermission(
                    Res.getStringById(R.string.pip_or_overlay_permission_reason)
                ), PermissionType.ACCESSIBILITY_SERVICE.makePermission(
                    Res.getStringFormatted(R.string.text_on_force_stop_accessibility_permission,
                        Res.getStringById(R.string.clear_cache_accessibility_service_label)
                    )
                )
            )
        )?.requestPermissions({
            if (hasPermission) {
                if (Preferences.getInt("PREFS_ABOUT_TURN_ON_SMART_ACCELERATION_FORCE_STOP_DIALOG") == 0) {
                    view?.showConfirmDialog {
                        if (!it) {
                            cancelSelectForceStopExpandableItem()
                        } else {
                            Preferences.setInt("PREFS_ABOUT_TURN_ON_SMART_ACCELERATION_FORCE_STOP_DIALOG", 1)
                        }
                    }
                }
            } else {
                Preferences.setInt("PREFS_ABOUT_TURN_ON_SMART_ACCELERATION_FORCE_STOP_DIALOG", 1)
            }
        }, {
            cancelSelectForceStopExpandableItem()
        })
    }

    private fun statisticsPermissions() {
        // Requests only the missing background-start and usage-statistics permissions and passes
        // this method as the retry action. On grant it loads the items. On refusal nothing
        // happens, so the view stays in whatever state it was in.
        Tools.logDebug(TAG, "statisticsPermissions()")

        permissionManager?.startRequest(
            ActivityRequestCode.APPS_USAGE_DETAIL_ACTIVITY,
            PermissionRequestLogic.ACTIVATE_FORCE_STOP_PERMISSION_REQUEST_LOGIC_CODE,
            null,
            ::statisticsPermissions
        )?.withPermissions(
            *PermissionManager.filterNotGranted(
                Res.getContext(),
                PermissionType.START_ACTIVITY_FROM_BACKGROUND.makePermission(
                    Res.getStringById(R.string.start_activity_from_background_permission_reason)
                ), PermissionType.STATISTICS.makePermission(
                    Res.getStringById(R.string.force_stop_statistics_permission_reason)
                )
            )
        )?.requestPermissions({
            onAccelerationDone()
        }, {
        })
    }

    private fun doCallbackAfterRating() {
        Tools.logDebug(TAG, "doCallbackAfterRating($ratingCallback)")
        // Clearing after invoking keeps the callback from running twice, for example when both a
        // stop click and a rating result arrive.
        ratingCallback?.invoke()
        ratingCallback = null
    }

    private fun onStartClicked() {
        tryShowAdAndMakeAppsUsage()
        view?.hideLoading()
    }

    private fun tryCancelAnalysis(typeAction: TypeActionCancelAnalysis) {
        Tools.logDebug(TAG, "tryCancelAnalysis(${typeAction.name})")
        // FIND_ACCELERATION is the enum's only value, so every call ends in cancelAnalysis.
        when (typeAction) {
            TypeActionCancelAnalysis.FIND_ACCELERATION -> {
                cancelAnalysis()
            }
        }
    }

    private fun tryShowAdAndMakeAppsUsage() {
        Tools.logDebug(TAG, "tryShowAdAndMakeAppsUsage()")

        makeAppsUsage()
    }

    private fun makeAppsUsage() {
        Tools.logDebug(TAG, "makeAppsUsage()")
        // The view shows ACCELERATION and switches to FINISH_ACCELERATION after 1000 ms. Because
        // the delay runs in the lifecycle scope, it is cancelled if the view's lifecycle is
        // destroyed first. Nothing is stopped or cleaned by this method itself.
        view?.setState(AppsUsageDetailContract.Companion.State.ACCELERATION)

        view?.getLifecycleOwner()?.lifecycleScope?.launch {
            delay(1000)
            view?.setState(AppsUsageDetailContract.Companion.State.FINISH_ACCELERATION)
        }
    }

    private fun onClearCacheSuccess(function: (Boolean) -> Unit, it: Boolean) {
        // Both outcomes show a toast and then pass a plain success flag to the caller of
        // stopProcess.
        Tools.showToast(Res.getStringById(R.string.text_success_clear_cache))
        function.invoke(true)
    }

    private fun onClearCacheFailure(function: (Boolean) -> Unit, it: Throwable) {
        Tools.showToast(Res.getStringById(R.string.text_fail_clear_cache))
        function.invoke(false)
    }

    private fun cancelAnalysis() {
        Tools.logDebug(TAG, "cancelAnalysis()")
        // Ends the analyzing phase, choosing between the list and the empty state from the current
        // items.
        view?.setState(if (items.isNotEmpty()) AppsUsageDetailContract.Companion.State.SHOW_ITEMS else AppsUsageDetailContract.Companion.State.SHOW_EMPTY_ITEMS)
    }

    private fun onItemsLoaded(presenter: AppsUsageDetailPresenter, list: List<TrashType>) {
        // The previous items are replaced, not merged. The last argument is true only when more
        // than one type was found; a single type passes false.
        items.clear()
        items.addAll(
            StorageTools.makeTrashList(
                list,
                1,
                list.size > 1
            )
        )

        if (items.isNotEmpty()) {
            view?.showItems(items)
        } else {
            view?.setState(AppsUsageDetailContract.Companion.State.SHOW_EMPTY_ITEMS)
        }

        // Whether or not items were found, analysis is then ended, which sets SHOW_ITEMS or
        // SHOW_EMPTY_ITEMS from the same items list.
        presenter.tryCancelAnalysis(TypeActionCancelAnalysis.FIND_ACCELERATION)
    }

    private fun onItemsLoadFailed(presenter: AppsUsageDetailPresenter, it: Throwable) {
        // The error is not shown to the user; the view simply returns to its loading state.
        view?.showLoading()
    }

    private fun onAccelerationStatusChanged(status: CleaningStatus?) {
        // Every non-null status is shown. A finished one also refreshes the control-panel
        // notification and sends a finish event. For example, cleanedSize 5 and realCleanedSize 3
        // produce the log "cleanedSize  = 5 realCleanedSize = 3".
        status?.let {
            view?.showCleaningStatus(it)
            if (it.isFinished) {
                SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.ACCELERATION_CHANGE)
                sendCustomAnalytics(
                    LogBody(
                        type = Type.getFinishAction(),
                        log = "cleanedSize " +
                                " = ${it.cleanedSize}" +
                                " realCleanedSize =" +
                                " ${it.realCleanedSize}",
                        screenName = ScreenName.getAppsUsageDetail()
                    ), true
                )
            }
        }
    }

    private fun onNextActionChanged(action: TrueAction) {
        // Forwards each non-null next action from the task's LiveData straight to the view.
        view?.showNextAction(action)
    }
}
