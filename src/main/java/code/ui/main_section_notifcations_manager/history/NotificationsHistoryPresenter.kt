/*
 * Drives the notification history screen: it pushes stored preferences and the listener-permission
 * state to the view, then keeps the list of ignored apps and the history list in step with the
 * database. The ignored-apps subscription comes first, and each list it emits replaces the cached
 * one and restarts the history subscription. History rows from ignored packages are filtered out,
 * then shown either one item per row (type 0) or one item per package (type 1), depending on a
 * preference read on every emission. Delete and ignore actions run on the io scheduler and only
 * log their outcome. Every subscription lives in one CompositeDisposable that is cleared when the
 * presenter is destroyed.
 */
package code.ui.main_section_notifcations_manager.history

import code.data.NotificationsGroupInfo
import code.data.adapters.notification_history.NotificationInfo
import code.data.database.app.IgnoredAppDB
import code.data.database.app.IgnoredAppDBRepository
import code.data.database.notification.NotificationsHistoryDB
import code.data.database.notification.NotificationsHistoryDBRepository
import code.data.database.wrappers.NotificationHistoryWrapper
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.tools.Tools
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotificationsHistoryPresenter(
    private val notificationsHistoryDBRepository: NotificationsHistoryDBRepository,
    private val ignoredAppsDBRepository: IgnoredAppDBRepository
) : BasePresenter<NotificationsHistoryContract.View>(),
    NotificationsHistoryContract.Presenter {

    //==============================================================================================
    // Fields.
    //==============================================================================================

    private var disposables = CompositeDisposable()

    /**
     * Handle to the current history subscription. A reload takes it out of the composite first, so
     * only one history stream feeds the view at a time.
     */
    private var historyDisposable: Disposable? = null

    /**
     * Starts empty and is replaced by each emission of the ignored-apps stream. Both filters in
     * this class read it, so a history list built before the first emission hides nothing.
     */
    private var ignoredApps: List<IgnoredAppDB> = mutableListOf()

    //==============================================================================================
    // Override methods.
    //==============================================================================================

    override fun onCreate2() {
        super.onCreate2()

        val historyEnabled = Preferences.isHistoryEnabled()
        view?.setHistoryChecked(historyEnabled)
        // With no view attached there is no context, so the check runs on an empty package name.
        val permissionGranted =
            Tools.Static.isNotificationListenerEnabled(view?.getContext()?.packageName ?: "")
        view?.setPermissionGranted(permissionGranted)
        val infoHeaderVisible = Preferences.isInfoHeaderVisible()
        view?.setInfoHeaderVisible(infoHeaderVisible)

        // The history is not loaded here directly. onIgnoredAppsLoaded starts it, so the filter
        // has the ignored list before the first history emission.
        loadIgnoredApps()
    }

    override fun setHistoryEnabled(checked: Boolean) {
        Tools.Static.logDebug(TAG, "processChangeCollectNotificationsToHistory($checked)")

        // The preference is saved first, and the view is then set to the same value, keeping the
        // switch and the stored flag equal.
        Preferences.setHistoryEnabled(checked)
        view?.setHistoryChecked(checked)
    }

    override fun setInfoHeaderClosed(checked: Boolean) {
        Tools.Static.logDebug(TAG, "saveNotificationsHistoryInfo($checked)")

        // The received flag is stored and shown as the header's visibility just as it arrives,
        // with no inversion.
        Preferences.setInfoHeaderVisible(checked)
        view?.setInfoHeaderVisible(checked)
    }

    /**
     * Only the row with this database id is removed. This method issues no reload of its own.
     */
    override fun deleteNotification(notificationIdInDB: Long) {
        disposables.add(
            notificationsHistoryDBRepository.deleteByIdAsync(notificationIdInDB)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onDeleteByIdSuccess(notificationIdInDB) },
                    { onDeleteByIdError(notificationIdInDB, it) }
                )
        )
    }

    /**
     * Removes every stored notification for the package but does not add it to the ignored list,
     * so later notifications from that app still show.
     */
    override fun deleteGroupNotifications(packageName: String) {
        disposables.add(
            notificationsHistoryDBRepository.deleteByPackageName(packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onDeleteAllByPackageSuccess(packageName) },
                    { onDeleteAllByPackageError(packageName, it) }
                )
        )
    }

    /**
     * Does not delete any history rows. It records the package as ignored, and the next
     * ignored-apps emission reloads the list with that package filtered out.
     */
    override fun deleteAppNotifications(packageName: String) {
        val ignoredAppDBData = IgnoredAppDB()
        ignoredAppDBData.packageName = packageName

        disposables.add(
            ignoredAppsDBRepository.insertAsync(ignoredAppDBData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onAddToIgnoredListSuccess(packageName) },
                    { onAddToIgnoredListError(packageName, it) }
                )
        )
    }

    override fun loadNotifications() {
        // CompositeDisposable.remove also disposes the handle, so the previous history stream
        // stops before the new one is added.
        historyDisposable?.let { disposables.remove(it) }
        disposables.add(
            notificationsHistoryDBRepository.getAllAndSubscribeToUpdate()
                .map {
                    // The grouping preference is read inside map, so a change shows on the next
                    // database emission or the next loadNotifications call.
                    if (Preferences.isGroupedByPackage()) {
                        groupNotificationsByPackage(it)
                    } else {
                        // The list is filtered by package and each row is kept as its own item.
                        // For example, rows from A, B and A with B ignored give two type-0 items,
                        // both from A, in their original order.
                        it.filter { !ignoredApps.any { ignoredApp -> ignoredApp.packageName == it.packageName } }
                            .map {
                                // 0 - single notification item
                                NotificationInfo(
                                    NotificationHistoryWrapper.convertNotificationHistoryDBToNotificationInfo(
                                        it
                                    ), 0
                                )
                            }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(::onHistoryListLoaded, ::onLoadNotificationHistoryError)
                .also { historyDisposable = it }
        )
    }

    override fun onDestroy() {
        // clear disposes every subscription, including the history one, but leaves the composite
        // usable.
        disposables.clear()
        super.onDestroy()
    }

    //==============================================================================================
    // Private methods.
    //==============================================================================================

    private fun loadIgnoredApps() {
        disposables.add(
            ignoredAppsDBRepository.getAllAndSubscribeToUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onIgnoredAppsLoaded, ::onLoadIgnoredAppsError)
        )
    }

    //==============================================================================================
    // Result responses.
    //==============================================================================================

    private fun onIgnoredAppsLoaded(list: List<IgnoredAppDB>) {
        // Each emission of the ignored-apps stream lands here and restarts the history load, so a
        // newly ignored app disappears from the list without a separate refresh.
        ignoredApps = list

        loadNotifications()
    }

    private fun onLoadIgnoredAppsError(throwable: Throwable) {
        Tools.Static.logErrorWithThrowable(TAG, "ERROR: loadIgnoredApps()", throwable)
    }

    /**
     * If no view is attached the list is dropped. The next emission delivers a fresh one.
     */
    private fun onHistoryListLoaded(notifications: List<NotificationInfo>) =
        view?.setNotifications(notifications)

    private fun onDeleteByIdSuccess(notificationIdInDB: Long) =
        Tools.Static.logInfo(
            TAG, "deleteOneNotificationFromDB() success; notificationIdInDB:$notificationIdInDB"
        )

    private fun onDeleteByIdError(notificationIdInDB: Long, throwable: Throwable) =
        Tools.Static.logErrorWithThrowable(
            TAG, "ERROR: deleteOneNotificationFromDB(), notificationIdInDB:$notificationIdInDB",
            throwable
        )

    private fun onDeleteAllByPackageSuccess(packageName: String) =
        Tools.Static.logInfo(
            TAG, "deleteAllNotificationsByAppFromDB() success; packageName:$packageName"
        )

    private fun onDeleteAllByPackageError(packageName: String, throwable: Throwable) =
        Tools.Static.logErrorWithThrowable(
            TAG, "ERROR: deleteAllNotificationsByAppFromDB(), package:$packageName",
            throwable
        )

    private fun onAddToIgnoredListSuccess(packageName: String?) =
        Tools.Static.logInfo(TAG, "addAppToIgnoredList() success; packageName:$packageName")

    private fun onAddToIgnoredListError(packageName: String?, throwable: Throwable) =
        Tools.Static.logErrorWithThrowable(
            TAG, "ERROR: addAppToIgnoredList(), packageName:$packageName", throwable
        )

    private fun onLoadNotificationHistoryError(throwable: Throwable) {
        Tools.Static.logErrorWithThrowable(TAG, "ERROR: loadNotificationHistory()", throwable)

        // Only history-load failures reach the user. Delete and ignore failures are just logged.
        view?.showErrorWithRetry()
    }

    //==============================================================================================
    // Utils.
    //==============================================================================================

    private fun groupNotificationsByPackage(notifications: List<NotificationsHistoryDB>): MutableList<NotificationInfo> {
        // Each result item is a package summary, not the notifications themselves.
        val notificationListView: MutableList<NotificationInfo> = ArrayList()

        val list = notifications.filter {
            !ignoredApps.any { ignoredApp ->
                ignoredApp.packageName == it.packageName
            }
        }

        // mutableMapOf keeps insertion order, so groups appear in the order each package is first
        // seen in the filtered list.
        val packageGroupList = mutableMapOf<String, MutableList<NotificationsHistoryDB>>()
        for (notification in list) {
            val appPackage = notification.packageName

            // For example, rows A, B, A produce A holding two rows and B holding one.
            packageGroupList.getOrPut(appPackage) { mutableListOf() }
                .add(notification)
        }

        // Each key yields one type-1 item. With the rows above, the result is A with count 2 and
        // then B with count 1.
        for (packageNotification in packageGroupList.keys) {
            // 1 - group item
            notificationListView.add(
                NotificationInfo(
                    NotificationsGroupInfo().apply {
                        // The key comes from keys of the same map, so the lookup always finds a
                        // list, and a group is never empty.
                        notificationsCount = packageGroupList[packageNotification]?.size
                        packageName = packageNotification
                    }, 1
                )
            )
        }

        return notificationListView
    }

}
