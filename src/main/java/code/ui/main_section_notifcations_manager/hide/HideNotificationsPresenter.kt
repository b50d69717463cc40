/*
 * Loads the installed apps, joins them with the stored blocked-notification rows and pushes the
 * result to the view. It also writes per-app and select-all choices to the repository and keeps
 * the global switch and header-closed flags in Preferences. Database work runs on the io scheduler
 * and results return on the main thread. All subscriptions go into one CompositeDisposable that
 * onDestroy disposes. The last built list is cached in appList, which updateEnabledState and
 * selectAllApps read instead of querying again.
 */
package code.ui.main_section_notifcations_manager.hide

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

class HideNotificationsPresenter(private val repository: BlockedNotificationsAppDBRepository
) : BasePresenter<HideNotificationsContract.View>(), HideNotificationsContract.Presenter {

    private val disposables = CompositeDisposable()

    private var appsDisposable: Disposable? = null
    /**
     * Holds the last list built by loadApps. It is empty until the first emission, so switch and
     * select-all actions before then touch no apps.
     */
    private var appList:List<AppListInfo> = ArrayList()

    // call changeHideAppNotifications
    private fun updateEnabledState(isEnabledState: Boolean) {
        // Marks every app row enabled or disabled to match the global switch, and reports
        // all-selected only when every row is selected. For example, 3 of 3 selected gives true, 2
        // of 3 gives false, and an empty list gives 0 == 0, which is true.
        var selectedCount = 0
        for(item in appList) {
            (item.model as? AppItem)?.run {
                this.isEnabled = isEnabledState
                if(this.isSelected)
                selectedCount++
            }
        }
        view?.showApps(appList, selectedCount == appList.size)
    }

    /**
     * Every installed app, sorted by name, gets one row, and its stored row is the first one with
     * the same package name. An app with no stored row starts unselected, and every row takes its
     * enabled state from the global preference. The flag is true when the hidden count equals the
     * row count, for example 5 apps with 5 hidden rows.
     */
    private fun buildAppList(blockedAppsNotifications: List<BlockedNotificationsAppDB>): Pair<List<AppListInfo>, Boolean> {
        val isShowSystemApps = Preferences.getShowSystemApps()
        val isEnabled = Preferences.isHideNotificationsEnabled()
        val appItemsList = arrayListOf<AppListInfo>()
        val apps = AppTools.getAppsList(showSystemApps = isShowSystemApps).sortedBy { it.appName }
        var selectedItemsCount = 0
        for (process in apps) {
            val blockedApp =
                    blockedAppsNotifications.firstOrNull { value -> value.packageName == process.appPackage }

            if (blockedApp?.isHidden == true) selectedItemsCount++
            val infoListModel = AppItem(
                    process,
                    blockedApp,
                    blockedApp?.isHidden ?: false,
                    isEnabled)
            appItemsList.add(AppListInfo(infoListModel, 0))
        }
        val isAllAppsSelected = selectedItemsCount == appItemsList.size
        return Pair(appItemsList, isAllAppsSelected)
    }

    override fun saveHideAppNotifications(model: AppItem, isHideAppNotifications: Boolean) {
        // Looks the app up by package on the io thread. A missing row is inserted as new with the
        // chosen hidden state, while an existing row keeps its other fields and only has isHidden
        // changed.
        disposables.add(Observable.fromCallable {
            var item = repository.getItemByAppPackage(model.process.appPackage)
            if (item == null) {
                item = BlockedNotificationsAppDB()
                item.isHidden = isHideAppNotifications
                item.packageName = model.process.appPackage
                repository.insert(item)
            } else {
                item.isHidden = isHideAppNotifications
                repository.update(item)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Tools.logInfo(TAG, "saveHideAppNotifications() success; appPackage:" + model.process.appPackage + "; isHideAppNotifications:" + isHideAppNotifications)
                }, { error ->
                    Tools.logErrorWithThrowable(TAG, "ERROR: saveHideAppNotifications(); appPackage:"+model.process.appPackage+"; isHideAppNotifications:"+isHideAppNotifications, error)
                }))
    }

    override fun onCreate2() {
        super.onCreate2()

        // 1 - Global change notification blocker state
        val isNotificationListenerEnabled = Preferences.isHideNotificationsEnabled()
        view?.setHideNotificationsChecked(isNotificationListenerEnabled)
        // 2 - Is permission is granded (globall state)
        val packageName = view?.getContext()?.packageName ?: ""
        val mainScreenIsActive = Tools.isNotificationListenerEnabled(packageName)
        view?.showPermissionInfo(mainScreenIsActive)
        // 3 - On of/off info item header
        val hideNotificationsByAppInfoClosed = Preferences.isHideNotificationsByAppInfoClosed()
        view?.updateInfoHeader(hideNotificationsByAppInfoClosed)
        // 4 - Load apps
        loadApps()
    }

    override fun onDestroy() {
        // Disposing the composite ends the list subscription and any pending save or bulk insert.
        disposables.dispose()
        super.onDestroy()
    }

    /**
    switch "Hide notifications"
     */
    override fun changeHideAppNotifications(isChecked: Boolean) {
        Tools.logDebug(TAG, "processChangeHideAppNotifications($isChecked)")
        Preferences.setHideNotificationsEnabled(isChecked)
        view?.setHideNotificationsChecked(isChecked)
        // The cached list is updated in place rather than reloaded from the repository.
        updateEnabledState(isChecked)
    }

    /**
    close "Hide notifications" header item
     */
    override fun setCloseHideNotificationsByAppInfo(isChecked: Boolean) {
        Tools.logDebug(TAG, "saveCloseHideNotificationsByAppInfo($isChecked)")
        Preferences.setHideNotificationsByAppInfoClosed(isChecked)
        view?.updateInfoHeader(isChecked)
    }

    override fun loadApps() {
        // Each call replaces the previous subscription; the last one is disposed in onDestroy.
        appsDisposable?.let { disposables.remove(it) }
        // CompositeDisposable.remove also disposes the old subscription, so repeated calls never
        // leave two streams pushing lists to the view. buildAppList runs inside map and therefore
        // on the io thread.
        disposables.add(repository.getAllAndSubscribeToUpdate()
                .map( { allBlockedAppList -> buildAppList(allBlockedAppList)})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    appList = it.first.toMutableList()
                    view?.showApps(appList, it.second)
                }, { error ->
                    Tools.logErrorWithThrowable(TAG, "ERROR: loadAps()", error)
                    view?.showLoadError()
                }).also { appsDisposable = it })
    }

    /**
     * Writes one row per cached app with isHidden set to the requested value, keeping the stored
     * isGrouped flag or using false for apps without a row. appList itself is not changed here.
     * The cast expects every cached row to hold an AppItem, as buildAppList produces.
     */
    override fun selectAllApps(isSelectAll: Boolean) {
        val blockedAppList:MutableList<BlockedNotificationsAppDB> = arrayListOf()
        for(item in appList){
            val model = item.model as AppItem
            val blockedApp = model.blockedApp
            if (blockedApp == null) {
                blockedAppList.add(BlockedNotificationsAppDB(packageName = model.process?.appPackage ?: "", isGrouped = false, isHidden = isSelectAll))
            } else {
                blockedAppList.add(BlockedNotificationsAppDB(packageName = blockedApp.packageName, isGrouped = blockedApp.isGrouped, isHidden = isSelectAll))
            }
        }

        disposables.add(repository.insertAsync(blockedAppList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Tools.logInfo(TAG, "onSelectAllApps() success:" + isSelectAll)
                }, { error -> Tools.logErrorWithThrowable(TAG, "ERROR: onSelectAllApps()", error) }))
    }
}
