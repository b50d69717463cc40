/*
 * Runs the database work for the clear-notifications screen on RxJava and hands the results to the
 * attached view. Each request subscribes on the io scheduler, delivers on the main thread, and
 * adds its Disposable to one CompositeDisposable that onDestroy disposes. Loading starts from
 * onCreate2 by way of the view, maps database rows to list items, and reports them or an error. A
 * single delete leads to onOpenNotification, a full delete to onCloseGroup, and delete failures
 * are only logged.
 */
package code.ui.main_section_notifcations_manager.clear_notifications

import code.data.NotificationItemInfo
import code.data.adapters.notification_history.NotificationInfo
import code.data.database.notification.LastNotificationsDB
import code.data.database.notification.LastNotificationsDBRepository
import code.data.database.wrappers.NotificationHistoryWrapper
import code.ui.base.BasePresenter
import code.utils.tools.Tools

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ClearNotificationsPresenter(
        private val repository: LastNotificationsDBRepository
) : BasePresenter<ClearNotificationsContract.View>(), ClearNotificationsContract.Presenter {

    /**
     * Once disposed in onDestroy, a CompositeDisposable disposes any later add at once, so
     * requests made after that never deliver.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()

        // Leaves the decision to the view, which only starts loading when its intent has extras.
        view?.onLoadFromExtras()
    }

    override fun clearAllNotifications() {
        disposables.add(repository.deleteAllAsync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { onDeleteAllSuccess(this, it) },
                        Consumer { onDeleteAllError(this, it) }))
    }

    override fun loadNotifications() {
        disposables.add(repository.getAllAndSubscribeToUpdate()
                .map {
                    // The mapping is chained before observeOn, so it runs on the thread the
                    // repository emits on, not on the main thread.
                    mapToNotificationInfo(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { onLoadSuccess(this, it) },
                        Consumer { onLoadError(this, it) }))
    }

    override fun deleteNotification(model: NotificationItemInfo) {
        disposables.add(repository.deleteByIdAsync(model.notificationIdInDB)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { onDeleteSuccess(this, model, it) },
                        Consumer { onDeleteError(this, it) }))
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Map [LastNotificationsDB] to [NotificationInfo]
     */
    private fun mapToNotificationInfo(it: List<LastNotificationsDB>): List<NotificationInfo> {
        return it.map {
            // One NotificationInfo per row, in the same order; an empty list maps to an empty
            // list.
            NotificationInfo(NotificationHistoryWrapper.convertNotificationClearDBToNotificationInfo(it, false), 0)
        }
    }

    // =============
    // Rx Functions
    // =============

    private fun onLoadSuccess(presenter: ClearNotificationsPresenter, list: List<NotificationInfo>) {
        // view may be null. A result that arrives without an attached view is dropped.
        presenter.view?.onNotificationsLoaded(list)
    }

    private fun onLoadError(presenter: ClearNotificationsPresenter, e: Throwable) {
        Tools.Static.logErrorWithThrowable(presenter.TAG, "ERROR: loadNotificationHistory()", e)
        presenter.view?.onError()
    }

    private fun onDeleteAllSuccess(presenter: ClearNotificationsPresenter, integer: Int) {
        // The count of deleted rows is ignored, so any success closes the group screen, even when
        // zero rows were removed.
        presenter.view?.onCloseGroup()
    }

    private fun onDeleteAllError(presenter: ClearNotificationsPresenter, e: Throwable) {
        // Unlike load errors, a failed delete-all only goes to the log and the view shows nothing.
        Tools.Static.logErrorWithThrowable(presenter.TAG, "ERROR: clearNotifications()", e)
    }

    private fun onDeleteSuccess(presenter: ClearNotificationsPresenter, info: NotificationItemInfo, integer: Int) {
        // Removing one row leads to opening that notification's app through the view, whatever
        // count the delete returns.
        presenter.view?.onOpenNotification(info)
    }

    private fun onDeleteError(presenter: ClearNotificationsPresenter, e: Throwable) {
        Tools.Static.logErrorWithThrowable(presenter.TAG, "ERROR: removeNotificationInDB()", e)
    }
}
