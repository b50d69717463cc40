/*
 * Drives the web-server service for the transfer screen. Start and stop call WebServerService with
 * the view's activity and then push the new state to the view. Stopping deletes all temporary zips
 * first. The running state is always read from the service, never kept here.
 */
package code.ui.main_section_manager.filesTransferOnPC

import code.jobs.services.WebServerService
import code.network.api.Api
import code.ui.base.BasePresenter
import code.utils.interfaces.ISupportApi
import code.utils.managers.SessionManager
import code.utils.tools.StorageTools
import io.reactivex.disposables.Disposable

class FilesPCPresenter (override val api: Api) : BasePresenter<FilesPCContract.View>(), FilesPCContract.Presenter, ISupportApi {

    override fun onCreate2() {
        super.onCreate2()

        // Binds the opening type only when a view is attached and reports one.
        view?.getOpeningAppType()?.let { SessionManager.bindOpeningAppType(this, it) }
    }

    override fun startServer() {
        WebServerService.start(view?.getActivity())
        view?.updateServerState(true)
    }

    override fun isServerRunning(): Boolean = WebServerService.isRunning()

    override fun stopServer() {
        StorageTools.deleteAllTempZips()
        WebServerService.stop(view?.getActivity())
        view?.updateServerState(false)
    }

    private var disposable: Disposable? = null

    private var stopped: Boolean = false

    override fun onStart() {
        super.onStart()
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        this.stopped = true
        // Disposes any pending subscription when the screen stops.
        disposable?.dispose()
    }
}
