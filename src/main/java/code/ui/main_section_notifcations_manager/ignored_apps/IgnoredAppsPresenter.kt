/*
 * Loads the ignored-app records from the repository's update stream and converts them to list
 * items. It sends each list, or an error, to the attached view on the main thread. Deletions run
 * through the repository by database id. Every subscription goes into one CompositeDisposable that
 * is cleared in onDestroy, and the first load starts from onCreate2.
 */
package code.ui.main_section_notifcations_manager.ignored_apps

import code.data.adapters.ignoredApps.IgnoredAppInfo
import code.data.adapters.ignoredApps.IgnoredAppItem
import code.data.database.app.IgnoredAppDB
import code.data.database.app.IgnoredAppDBRepository
import code.ui.base.BasePresenter
import code.utils.tools.Tools
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class IgnoredAppsPresenter
@Inject constructor(
        private val ignoredAppsDBRepository: IgnoredAppDBRepository
) : BasePresenter<IgnoredAppsContract.View>(), IgnoredAppsContract.Presenter {
    // ======== Utils fields ========
    private var disposables: CompositeDisposable = CompositeDisposable()

    // ======== Base methods ========
    override fun onCreate2() {
        super.onCreate2()
        loadIgnoredApps()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no repository callback reaches the view afterwards;
        // RxJava disposes anything added to a disposed CompositeDisposable right away.
        disposables.dispose()
        super.onDestroy()
    }

    // ======== Realization contract interface  methods ========
    override fun deleteIgnoredApp(model: IgnoredAppItem) {
        // deleteById runs on the io scheduler; a failure is only logged with the package name and
        // is not shown to the user.
        disposables.add(
        Observable.fromCallable{ ignoredAppsDBRepository.deleteById(model.ignoredAppIdInDB) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ignoredAppDeleted -> onDeleteIgnoredAppFromDSuccess(ignoredAppDeleted) },
                        { onDeleteIgnoredAppFromDbError(model, it) }))
    }

    private fun onDeleteIgnoredAppFromDSuccess(ignoredAppDeleted: Int?) {
    }

    private fun onDeleteIgnoredAppFromDbError(model: IgnoredAppItem, e: Throwable) {
        Tools.Static.tagE(TAG, "ERROR: onDeleteIgnoredAppFromDB(); packageName:" + model.packageName,  e)
    }

    override fun loadIgnoredApps() {
        // Each call adds another subscription, so a retry after an error opens a new stream next
        // to any earlier one. The mapping comes before the switch to the main thread.
        disposables.add(
        ignoredAppsDBRepository.getAllAndSubscribeToUpdate()
                .map { listFromDbToAnotherTypeList(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadIgnoredAppsFromDbSuccess(it)},
                        { loadIgnoredAppsFromDbError(it) }))
    }

    // Keeps the order of the records and wraps each database id and package name. An empty list
    // gives an empty list.
    private fun listFromDbToAnotherTypeList(list: List<IgnoredAppDB>): List<IgnoredAppInfo>
            = list.map { IgnoredAppInfo(IgnoredAppItem(it.id, it.packageName)) }

    private fun loadIgnoredAppsFromDbSuccess(ignoredAppList: List<IgnoredAppInfo>) {
        // If no view is attached, the list is dropped.
        view?.showIgnoredApps(ignoredAppList)
    }

    private fun loadIgnoredAppsFromDbError(e: Throwable) {
        Tools.Static.tagE(TAG, "ERROR: loadIgnoredAppsFromDB()", e)
        // Leads to the view's retry snackbar, which calls loadIgnoredApps again.
        view?.showError()
    }
}
