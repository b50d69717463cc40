/*
 * Keeps grouping-by-app settings in step between preferences, the blocked-apps database and the
 * view. On creation it pushes the global switch, listener permission and info-header state, then
 * starts loadApps. loadApps maps each database emission onto the installed apps before switching
 * to the main thread and caches the result in apps. Per-app and select-all changes are written to
 * the database in the background without touching the view, while the global switch updates apps
 * in place and redraws. All subscriptions live in one CompositeDisposable that onDestroy disposes.
 */
package code.ui.main_section_notifcations_manager.group

import code.data.adapters.apps.AppItem
import code.data.adapters.apps.AppListInfo
import code.data.database.app.BlockedNotificationsAppDB
import code.data.database.app.BlockedNotificationsAppDBRepository
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.tools.AppTools
import code.utils.tools.Tools
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GroupNotificationsPresenter(private val blockedNotificationsAppDBRepository: BlockedNotificationsAppDBRepository) : BasePresenter<GroupNotificationsContract.View>(), GroupNotificationsContract.Presenter {

    private val disposables = CompositeDisposable()

    private var appsDisposable: Disposable? = null
    /**
     * Last list shown to the view; selectAllApps and updateAppsState read it, and every entry
     * wraps an AppItem.
     */
    private var apps: MutableList<AppListInfo> = mutableListOf()

    override fun onCreate2() {
        super.onCreate2()

        // Update views
        val isGroupNotificationsByAppsEnabled = Preferences.isGroupNotificationsByAppsEnabled()
        view?.showGroupNotificationsState(isGroupNotificationsByAppsEnabled)
        val isPermissionGranted = Tools.isNotificationListenerEnabled(view?.getContext()?.packageName ?: "")
        view?.showPermissionState(isPermissionGranted)
        val isInfoClosed = Preferences.isGroupNotificationsByAppsInfoClosed()
        view?.showInfoHeader(isInfoClosed)

        loadApps()
    }

    override fun selectAllApps(isSelectedApps: Boolean) {
        // Builds one row per listed app with isGrouped set to the new value, keeping an existing
        // row's isHidden and defaulting it to false for apps without a row; the cast assumes apps
        // holds only AppItem rows.
        val items = apps.map {
            val model = it.model as AppItem

            val blockedApp = model.blockedApp
            if (blockedApp == null) {
                BlockedNotificationsAppDB(packageName = model.process?.appPackage ?: "", isGrouped = isSelectedApps, isHidden = false)
            } else {
                BlockedNotificationsAppDB(packageName = blockedApp.packageName, isGrouped = isSelectedApps, isHidden = blockedApp.isHidden)
            }
        }

        val observable = blockedNotificationsAppDBRepository.insertAsync(items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(observable.subscribe({
            Tools.logInfo(TAG, "onSelectAllApps() success:${isSelectedApps}")
        }, {
            Tools.logErrorWithThrowable(TAG, "ERROR: onSelectAllApps()", it)
        }))
    }

    override fun loadApps() {
        // Removing from the composite also disposes the previous subscription, so only one
        // database stream feeds the list.
        appsDisposable?.let { disposables.remove(it) }
        val observable = blockedNotificationsAppDBRepository.getAllAndSubscribeToUpdate()
                .map { loadAppsData(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(observable.subscribe({
            // Cached so that the global switch and select-all work on the same rows the view
            // shows.
            apps = it.first.toMutableList()
            view?.showApps(apps, it.second)
        }, {
            view?.showLoadError()

            Tools.logErrorWithThrowable(TAG, "ERROR: loadAps()", it)
        }).also { appsDisposable = it })
    }

    override fun setGroupNotificationsByApps(isEnabled: Boolean) {
        Tools.logDebug(TAG, "processChangeGroupNotificationsByApps($isEnabled)")
        Preferences.setGroupNotificationsByAppsEnabled(isEnabled)
        view?.showGroupNotificationsState(isEnabled)
        updateAppsState(isEnabled)
    }

    override fun setInfoClosed(isEnabled: Boolean) {
        Tools.logDebug(TAG, "saveCloseGroupNotificationsByAppInfo($isEnabled)")
        Preferences.setGroupNotificationsByAppsInfoClosed(isEnabled)
        view?.showInfoHeader(isEnabled)
    }

    override fun saveGroupNotificationsByApp(model: AppItem, isGroupNotificationsByApp: Boolean) {
        // A missing row is inserted with only isGrouped and packageName set; an existing row keeps
        // its other fields and has isGrouped replaced.
        val observable = Observable.fromCallable {
            val appItem = blockedNotificationsAppDBRepository.getItemByAppPackage(model.process.appPackage)
            if (appItem == null) {
                val newItem = BlockedNotificationsAppDB().apply {
                    this.isGrouped = isGroupNotificationsByApp
                    this.packageName = model.process.appPackage
                }

                blockedNotificationsAppDBRepository.insert(newItem)
            } else {
                appItem.isGrouped = isGroupNotificationsByApp
                blockedNotificationsAppDBRepository.update(appItem)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(observable.subscribe({
            Tools.logInfo(TAG, "saveGroupNotificationsByApp() success; appPackage:${model.process.appPackage}; isGroupNotificationsByApp:${isGroupNotificationsByApp}")
        }, {
            Tools.logErrorWithThrowable(TAG, "ERROR: saveGroupNotificationsByApp(); appPackage:${model.process.appPackage}; isGroupNotificationsByApp:${isGroupNotificationsByApp}", it)

        }))
    }

    private fun updateAppsState(isEnabled: Boolean) {
        var selectedAppsCount = 0

        // Mutates the cached AppItems in place, so the redraw below shows the new enabled state
        // without reloading.
        apps.forEach {
            val model = it.model
            if (model is AppItem) {
                model.isEnabled = isEnabled
                if (model.isSelected) {
                    selectedAppsCount++
                }
            }
        }

        // An empty list counts as all selected, since 0 equals 0.
        view?.showApps(apps, selectedAppsCount == apps.size)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Called from the map in loadApps before observeOn switches to the main thread; pairs the
         * installed apps, sorted by name, with their database rows, and ignores rows for packages
         * not installed. For example, three installed apps of which two have grouped rows give
         * selectedCount 2, so the flag is false; with no installed apps the flag is true.
         */
        private fun loadAppsData(blockedAppsNotifications: List<BlockedNotificationsAppDB>): Pair<List<AppListInfo>, Boolean> {
            val isShowSystemApps = Preferences.isShowSystemApps()
            // The global grouping preference is passed to each AppItem as its last argument.
            val isShowPrivateSymbol = Preferences.isGroupNotificationsByAppsEnabled()

            val installedApps = AppTools.getInstalledApps(showSystemApps = isShowSystemApps).sortedBy { it.appName }

            var selectedCount = 0

            val appItems = installedApps.map {
                val item = blockedAppsNotifications.find { selectionItem -> selectionItem.packageName == it.appPackage }

                if (item?.isGrouped == true) {
                    selectedCount++
                }

                AppListInfo(AppItem(it, item, item?.isGrouped == true, isShowPrivateSymbol), 0)
            }

            val isAllAppsSelected = selectedCount == appItems.size

            return Pair(appItems, isAllAppsSelected)
        }
    }
}
