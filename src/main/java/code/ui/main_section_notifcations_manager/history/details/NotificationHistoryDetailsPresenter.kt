/*
 * Feeds the details screen with one app's notification history read from the database, and applies
 * delete and ignore actions to it. onCreate2 subscribes to the ignored-app list, then asks the
 * view to read its extras, which sets packageName and triggers loadNotificationHistory. Every
 * subscription works on the io scheduler, delivers on the main thread, and is collected in one
 * CompositeDisposable that onDestroy disposes. The ignored list is shared state: its own
 * subscription writes it, and each history emission reads it while filtering.
 */
package code.ui.main_section_notifcations_manager.history.details

import code.data.adapters.notification_history.NotificationInfo
import code.data.database.app.IgnoredAppDB
import code.data.database.app.IgnoredAppDBRepository
import code.data.database.notification.NotificationsHistoryDBRepository
import code.data.database.wrappers.NotificationHistoryWrapper
import code.ui.base.BasePresenter
import code.utils.tools.Tools
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NotificationHistoryDetailsPresenter(
        private val notificationsHistoryDBRepository: NotificationsHistoryDBRepository,
        private val ignoredAppsDBRepository: IgnoredAppDBRepository
) : BasePresenter<NotificationHistoryDetailsContract.View>(), NotificationHistoryDetailsContract.Presenter {

    private var disposables = CompositeDisposable()
    /**
     * Empty until the first emission from loadIgnoredApps. While it is empty, the history filter
     * lets every item through.
     */
    private var ignoredApps: List<IgnoredAppDB> = ArrayList()


    // PRIVATE METHODS
    private fun loadIgnoredApps() {
        disposables.add(ignoredAppsDBRepository.getAllAndSubscribeToUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Replaced on every emission, on the main thread. The history filter
                            // reads whatever list is current when it runs, so rows already shown
                            // are not filtered again when this changes.
                            ignoredApps = it
                        },
                        { throwable ->
                            Tools.logErrorWithThrowable(TAG, "ERROR: loadIgnoredApps()", throwable)
                        }
                ))
    }

    /**
     * Stays empty until the view calls setPackageName; a load started before that queries with an
     * empty package.
     */
    private var packageName: String = ""
    fun getPackageName(): String {
        return packageName
    }

    // OVERRIDDEN METHODS
    override fun onCreate2() {
        super.onCreate2()

        loadIgnoredApps()
        // Ignored apps are subscribed first, but that query is asynchronous, so the first history
        // emission may still be filtered against an empty list.
        view?.loadFromPreviousScreenExtraData()
    }

    override fun onDestroy() {
        // Stops every pending database subscription before the base teardown runs.
        disposables.dispose()
        super.onDestroy()
    }

    // Contract methods
    /**
     * Load notifications history by package name of concrete application
     */
    override fun loadNotificationHistory() {
        // Each emitted list is filtered and wrapped in the map step. That step sits before
        // observeOn, so it runs on the io thread. Example: with ignored apps [com.x], rows for
        // com.x are dropped and every other row becomes a NotificationInfo with 0 as its second
        // argument. With no ignored apps loaded yet, every row passes.
        disposables.add(notificationsHistoryDBRepository.getAllByPackageAndSubscribeToUpdate(getPackageName())
                .map { list ->
                    // skip notifications of ignored apps
                    list.filter { item -> ignoredApps.isEmpty() || ignoredApps.none { it.packageName == item.packageName } }
                            .map { NotificationInfo(NotificationHistoryWrapper.convertNotificationHistoryDBToNotificationInfo(it), 0) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { list ->
                            view?.showList(list)
                        },
                        { throwable ->
                            Tools.logErrorWithThrowable(TAG, "ERROR: loadNotificationHistory()", throwable)
                            // An error ends this subscription; the view's retry starts a new one.
                            view?.showErrorMessage()
                        }
                ))
    }

    override fun addAppToIgnoredList(packageName: String) {
        val ignoredApp = IgnoredAppDB()
        ignoredApp.packageName = packageName
        disposables.add(ignoredAppsDBRepository.insertAsync(ignoredApp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            Tools.log(TAG, "addAppToIgnoredList() success; packageName:$packageName")
                            // Only a successful insert closes the screen. A failed insert is
                            // logged and the screen stays open.
                            view?.updateListEmpty()
                        },
                        { throwable ->
                            Tools.logErrorWithThrowable(TAG, "ERROR: addAppToIgnoredList(), packageName:$packageName", throwable)
                        }
                ))
    }

    override fun deleteOneNotificationFromDB(notificationIdInDB: Long) {
        disposables.add(notificationsHistoryDBRepository.deleteByIdAsync(notificationIdInDB)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // No view call follows a delete; the shown list changes only if the
                            // history subscription emits again.
                            Tools.log(TAG, "deleteOneNotificationFromDB() success; notificationIdInDB:$notificationIdInDB")
                        },
                        { throwable ->
                            Tools.logErrorWithThrowable(TAG, "ERROR: deleteOneNotificationFromDB(), notificationIdInDB:$notificationIdInDB", throwable)
                        }
                ))
    }


    override fun setPackageName(packageName: String) {
        // A plain assignment; it does not restart a load that is already running.
        this.packageName = packageName
    }

}
