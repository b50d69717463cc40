/*
 * Backs the screen for choosing ignored apps. It loads the app list through a background task and
 * keeps the view's selected count in step with the repository's count stream. It writes single
 * toggles, select-all and clear-all to the ignored-app repository. Database work runs on the io
 * scheduler and replies on the main thread, where each successful change calls markDataChanged,
 * which signals the view at most once until the next onResume. All Rx subscriptions share one
 * CompositeDisposable that onDestroy disposes, so their late results never reach the view.
 */
package code.ui.ignored_apps_list

import code.data.adapters.ignoredAppsList.IgnoredAppsListInfo
import code.data.adapters.ignoredAppsList.IgnoredAppsListItem
import code.data.database.app.IgnoredListAppDB
import code.data.database.app.IgnoredListAppDBRepository
import code.jobs.task.manager.GetAppsIconTask
import code.jobs.task.manager.GetAppsWithIgnoreTask
import code.jobs.task.manager.ScanAllForIgnoreListTask
import code.ui.base.BasePresenter
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.tools.Tools
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class IgnoredAppsListPresenter(private val ignoredListAppDBRepository: IgnoredListAppDBRepository,
                               private val getAppsWithIgnored: GetAppsWithIgnoreTask,
                               private val appsIconTask: GetAppsIconTask<IgnoredAppsListInfo>,
                               private val scanAllTask: ScanAllForIgnoreListTask) : BasePresenter<IgnoredAppsListContract.View>(), IgnoredAppsListContract.Presenter {

    private var progressShown: Boolean = false
    /**
     * Once disposed in onDestroy, any later add disposes the new subscription at once, so toggles
     * after destruction do nothing.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the last list delivered by loadApps. It is null until the first load succeeds, and
     * while null the select-all branch of selectAll does nothing.
     */
    private var appsInfo: MutableList<IgnoredAppsListInfo>? = null

    override fun onCreate2() {
        super.onCreate2()
        // Each count the stream emits replaces the selected count on the view; an error is only
        // logged and ends the stream.
        disposables.add(ignoredListAppDBRepository.getItemsCountAndSubscribe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ count ->
                    view?.setSelectedCount(count)
                }) { t ->
                    Tools.logE(TAG, "ERROR: getItemsCountAndSubscribe", t)
                })
        // appsInfo stays null until this load's success callback runs.
        loadApps()
    }

    /**
     * true inserts a row for pkgName and false deletes by package name; either success marks data
     * changed, and failures are only logged.
     */
    override fun setIgnored(pkgName: String, isIgnore: Boolean) {
        if (isIgnore) {
            addAppToIgnoreList(pkgName)
        } else {
            deleteAppFromIgnoredList(pkgName)
        }
    }

    private fun addAppToIgnoreList(pkgName: String) {
        val objDb = IgnoredListAppDB()
        objDb.packageName = pkgName

        disposables.add(ignoredListAppDBRepository.insertAsync(objDb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ u ->
                    Tools.logI(TAG, "addAppToIgnoreList($pkgName success")
                    markDataChanged()
                }) { t ->
                    Tools.logE(TAG, "ERROR: addAppToIgnoreList($pkgName)", t)
                })
    }

    private fun deleteAppFromIgnoredList(pkgName: String) {
        disposables.add(ignoredListAppDBRepository.deleteByPkgAsync(pkgName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { _ ->
                    Tools.logI(TAG, "deleteAppFromIgnoredList($pkgName) success")
                    markDataChanged()
                }) { t ->
                    Tools.logE(TAG, "ERROR: deleteAppFromIgnoredList($pkgName)", t)
                }
        )
    }

    override fun onDestroy() {
        disposables.dispose()

        appsIconTask.cancel()
        // Observers on the icon task's LiveData are removed only when both the view and its
        // lifecycle owner are non-null.
        view?.getLifecycleOwner()?.let {
            appsIconTask.getItemsLiveData().removeObservers(it)
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag lets the next data change notify the view again.
        progressShown = false
        view?.setNeedUpdate(false)
    }

    // Notifies the view only once until the next resume
    private fun markDataChanged() {
        // Example: three toggles between two resumes call setNeedUpdate(true) once, on the first
        // success.
        if (!progressShown) {
            progressShown = true
            view?.setNeedUpdate(true)
        }
    }

    override fun selectAll(needSelectAll: Boolean) {
        if (needSelectAll) {
            appsInfo?.let {
                val names: MutableList<IgnoredListAppDB> = mutableListOf()
                it.forEach { item ->
                    val obj = item.model
                    // Every model must be an IgnoredAppsListItem or this cast throws; a null
                    // packageName is stored as an empty string.
                    val pkgName = (obj as IgnoredAppsListItem).packageName ?: ""
                    names.add(IgnoredListAppDB(packageName = pkgName))
                }
                // The whole list goes in one batch insert; on success the view is marked changed,
                // shown as all selected, and the panel is refreshed.
                disposables.add(ignoredListAppDBRepository.insertAsync(names)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe( {
                            Tools.logI(TAG, "insertAsync() success")
                            markDataChanged()
                            view?.setAllSelected(true)
                            updateIgnoredAppsPanel()
                        }) { t ->
                            Tools.logE(TAG, "ERROR: insertAsync()", t)
                        })
            }
        } else {
            // Clearing deletes every row, not just those for apps in appsInfo, so it works even
            // before the list has loaded.
            disposables.add(ignoredListAppDBRepository.deleteAllAsync()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( { _ ->
                        Tools.logI(TAG, "deleteAllAsync() success")
                        markDataChanged()
                        view?.setAllSelected(false)
                        updateIgnoredAppsPanel()
                    }) { t ->
                        Tools.logE(TAG, "ERROR: deleteAllAsync()", t)
                    })
        }
    }

    // The panel update starts after the insert or delete above completes.
    private fun updateIgnoredAppsPanel() {
        scanAllTask.executeWithCallbacks(0,
                { _ -> SmartControlPanelNotificationManager.updatePanel(SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification.IGNORED_APPS) },
                { t -> Tools.logE(TAG, "Error", t) })
    }

    override fun loadApps() {
        getAppsWithIgnored.executeWithCallbacks(1, { result ->
            @Suppress("UNCHECKED_CAST")
            val list = result as List<IgnoredAppsListInfo>
            Tools.log(TAG, "load data success")
            // Stored so selectAll can build its insert batch from the same list the view
            // shows.
            appsInfo = list.toMutableList()
            view?.updateItems(list)
        }, { t -> Tools.logE(TAG, "ERROR: startLoadData", t) })
    }
}
