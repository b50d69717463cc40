/*
 * Drives the low-storage screen: it checks storage permission, runs FindTrashTask over a set of
 * trash types and shows the found groups as list items, or a done state when nothing is found.
 * Results from each scan are kept in foundTrash so that a later, narrower scan can replace only
 * the groups it covered. Granting usage-statistics permission from the main or extra action
 * narrows the filter to HIDDEN_CACHE and UNUSED_APPS and rescans. Tapping a group opens
 * FewSpaceCleanMemoryActivity, and an OK result from it can reset the filter and trigger a rescan.
 */
package code.ui.few_space._self

import android.app.Activity
import android.content.Intent

import code.data.TrashType
import code.data.adapters.itemState.ItemState
import code.data.items.OfferClearTrashItem
import code.data.items.OfferClearTrashItemInfo
import code.jobs.services.workers.launchSafely
import code.jobs.task.cleaner.FindTrashTask
import code.ui.base.BasePresenter
import code.ui.few_space.detail.FewSpaceCleanMemoryActivity
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.managers.LocalNotificationManager
import code.utils.permissions.Permission
import code.utils.permissions.PermissionManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import code.utils.tools.ClearTools
import code.utils.tools.Tools

import com.belreren.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Presenter for cleaning activity
 */
class FewSpacePresenter(private val findTrashTask: FindTrashTask) : BasePresenter<FewSpaceContract.View>(),
        FewSpaceContract.Presenter {

    /**
     * Last list shown to the view; startScanning merges a new scan into it and then overwrites it,
     * so it is null only before the first scan completes.
     */
    private var foundTrash: List<TrashType>? = null
    private var selectedType: TrashType? = null
    /**
     * Types the next scan covers; starts with all nine types and is narrowed after a statistics
     * permission grant or replaced by an activity result.
     */
    private var trashTypeFilter = listOf(TrashType.Type.CACHE, TrashType.Type.HIDDEN_CACHE,
                TrashType.Type.APP_DATA, TrashType.Type.LARGEST_FILES, TrashType.Type.DUPLICATE_FILES,
                TrashType.Type.SCREENSHOTS, TrashType.Type.DOWNLOADS, TrashType.Type.CLEAR_APK_FILES,
                TrashType.Type.UNUSED_APPS)

    /**
     * Subscribes to scan status before starting the scan so loading text from the first run
     * reaches the view; with no lifecycle owner, status is not shown but scanning still starts.
     */
    override fun onCreate2() {
        super.onCreate2()

        // cancel notification
        LocalNotificationManager.cancelNotification(LocalNotificationManager.NotificationObject.FEW_SPACE.id)

        // observe scanning status
        view?.getLifecycleOwner()?.let {
            findTrashTask.getStatusLiveData().observe(it) { status ->
                showStatusText(status)
            }
        }
        findTrash()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result may replace the filter, but only a result from the clean-memory screen
        // starts a new scan; a missing or unconvertible extra keeps the current filter.
        if (Activity.RESULT_OK == resultCode) {
            ClearTools.convertStrListToTrashTypeList(data?.getStringArrayListExtra("TRASH_TYPE"))?.let {
                trashTypeFilter = it
            }
            if (requestCode == FewSpaceCleanMemoryActivity.requestCode) {
                findTrash()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun clickOnMainAction() {
        statisticsPermissionsForCache()
    }

    override fun clickOnExtraAction() {
        statisticsPermissionsForUnusedApps()
    }

    private fun setSelectedType(selectedType: TrashType) {
        this.selectedType = selectedType
    }

    override fun clickOnTrashType(selectedType: TrashType) {
        Tools.logDebug(TAG, "tryOpenClearDetail($selectedType)")
        setSelectedType(selectedType)
        // Hidden cache and unused apps need usage-statistics access; while it is missing, the tap
        // asks for it and, once granted, rescans instead of opening the detail screen.
        when (selectedType.trashType) {
            TrashType.Type.HIDDEN_CACHE -> {
                if (getCachePermissions().isEmpty()) {
                    openClearDetail()
                } else {
                    statisticsPermissionsForCache()
                }
            }
            TrashType.Type.UNUSED_APPS -> {
                if (getUnusedAppsPermissions().isEmpty()) {
                    openClearDetail()
                } else {
                    statisticsPermissionsForUnusedApps()
                }
            }
            else -> {
                openClearDetail()
            }
        }
    }

    private fun findTrash() {
        Tools.logDebug(TAG, "findTrash()")
        startingPermissions()
    }

    private fun startingPermissions() {
        Tools.logDebug(TAG, "startingPermissions()")
        // The lambda re-enters this method so the permission manager can retry the flow; scanning
        // starts only after storage access is granted, and denial does nothing.
        permissionManager?.startRequest(ActivityRequestCode.FEW_SPACE_ACTIVITY,
                PermissionRequestLogic.FEW_SPACE_STARTING_PERMISSION_REQUEST_LOGIC_CODE
        ) { this.startingPermissions() }?.withPermissions(*PermissionManager.filterNotGranted(Res.getContext(),
                *arrayOf(PermissionType.STORAGE.makePermission(Res.getStringById(R.string.storage_for_file_manager_permission_reason)))))
                ?.requestPermissions({ startScanning() }, {})
    }

    private fun startScanning() {
        Tools.logDebug(TAG, "startScanning()")
        try {
            // The Pair passes true together with the current filter to the task.
            findTrashTask.executeWithCallbacks(Pair(true, trashTypeFilter), { success ->
                launchSafely {
                    Tools.logDebug(TAG, "success = ${!success.isNullOrEmpty()}")
                    val filterResult: ArrayList<TrashType>?
                    if (trashTypeFilter.isNotEmpty()) {
                        filterResult = arrayListOf()
                        if (foundTrash.isNullOrEmpty()) {
                            filterResult.addAll(success!!)
                        } else {
                            foundTrash?.forEach {
                                if (trashTypeFilter.contains(it.trashType)) {
                                    success!!.firstOrNull { trash -> trash.trashType == it.trashType }?.let { trash -> filterResult.add(trash) }
                                } else {
                                    filterResult.add(it)
                                }
                            }
                        }
                    } else {
                        // An empty filter uses the scan result as is, which may be null and then
                        // shows the done state.
                        filterResult = success
                    }
                    // View calls run on the main thread; foundTrash is saved afterward so the next
                    // scan merges against what the user saw.
                    withContext(Dispatchers.Main) {
                        if (!filterResult.isNullOrEmpty()) {
                            view?.showItems(makeViewableList(filterResult).toMutableList())
                        } else {
                            view?.showAccelerationDone()
                        }
                        this@FewSpacePresenter.foundTrash = filterResult
                    }
                }
            }) { error ->
                Tools.logErrorWithThrowable(TAG, "ERROR!!! findTrashTask.execute()", error)
            }
        } catch (ex: Throwable) {
            Tools.logErrorWithThrowable(TAG, "ERROR!!! startScanning()", ex)
        }
    }

    /**
     * Builds one item per group, with a count taken from processList when it is non-empty,
     * otherwise from expandableItemsList, and otherwise 0 with size 0. A group whose item building
     * throws is logged and left out rather than failing the whole list.
     */
    private fun makeViewableList(result: List<TrashType>): List<OfferClearTrashItemInfo> {
        val trashOffer = arrayListOf<OfferClearTrashItemInfo>()
        for (item in result) {
            try {
                if (item.processList.isNotEmpty()) {
                    Tools.logDebug(TAG, "check count: ${item.processList.size}")
                    trashOffer.add(OfferClearTrashItemInfo(OfferClearTrashItem(item, item.name, item.processList.size, null, item.size)))
                } else if (item.expandableItemsList.isNotEmpty()) {
                    trashOffer.add(OfferClearTrashItemInfo(OfferClearTrashItem(item, item.name, item.expandableItemsList.size, null, item.size)))
                } else {
                    trashOffer.add(OfferClearTrashItemInfo(OfferClearTrashItem(item, item.name, 0, null, 0)))
                }
            } catch (ex: Throwable) {
                Tools.logErrorWithThrowable(TAG, "ERROR!!! makeViewableList:", ex)
            }
        }
        return trashOffer
    }

    /**
     * After statistics access is granted, rescans only the two types that depend on it; findTrash
     * still runs the storage permission check first.
     */
    private fun statisticsPermissionsForCache() {
        Tools.logDebug(TAG, "statisticsPermissionsForCache()")
        permissionManager?.startRequest(ActivityRequestCode.FEW_SPACE_ACTIVITY,
                PermissionRequestLogic.ACTIVATE_HIDDEN_CACHE_ON_FEW_SPACE_PERMISSION_REQUEST_LOGIC_CODE
        ) { this.statisticsPermissionsForCache() }?.withPermissions(*getCachePermissions())
                ?.requestPermissions({ trashTypeFilter = listOf(TrashType.Type.HIDDEN_CACHE, TrashType.Type.UNUSED_APPS)
                    findTrash() }, {})
    }

    /**
     * Returns an empty array once statistics access is granted, which clickOnTrashType uses as its
     * check that the permission is present.
     */
    private fun getCachePermissions(): Array<Permission> {
        return PermissionManager.filterNotGranted(Res.getContext(), *arrayOf(PermissionType.STATISTICS
                .makePermission(Res.getStringById(R.string.cache_statistics_permission_reason))))
    }

    /**
     * Same flow as statisticsPermissionsForCache with its own request logic code and reason text,
     * and it narrows the filter to the same two types.
     */
    private fun statisticsPermissionsForUnusedApps() {
        Tools.logDebug(TAG, "statisticsPermissionsForUnusedApps()")
        permissionManager?.startRequest(ActivityRequestCode.FEW_SPACE_ACTIVITY,
                PermissionRequestLogic.ACTIVATE_UNUSED_APPS_ON_FEW_SPACE_PERMISSION_REQUEST_LOGIC_CODE
        ) { this.statisticsPermissionsForUnusedApps() }?.withPermissions(*getUnusedAppsPermissions())
                ?.requestPermissions({ trashTypeFilter = listOf(TrashType.Type.HIDDEN_CACHE, TrashType.Type.UNUSED_APPS)
                    findTrash() }, {})
    }

    private fun getUnusedAppsPermissions(): Array<Permission> {
        return PermissionManager.filterNotGranted(Res.getContext(), *arrayOf(PermissionType.STATISTICS
                .makePermission(Res.getStringById(R.string.unused_apps_statistics_permission_reason))))
    }

    /**
     * Passes the tapped group's type, or an empty list if none was selected; nothing opens while
     * the view has no activity.
     */
    private fun openClearDetail() {
        Tools.logDebug(TAG, "openClearDetail()")
        view?.asActivity?.let {
            FewSpaceCleanMemoryActivity.open(it, selectedType?.let { item -> listOf(item.trashType) } ?: listOf())
        }
    }

    private fun showStatusText(status: ItemState?) {
        view?.changeStateLoading(status?.text)
    }
}
