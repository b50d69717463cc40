/*
 * Pairs the PC file-transfer screen with its presenter: the view supplies its activity and opening
 * type and redraws on server changes, and the presenter starts, stops and reports the server.
 */
package code.ui.main_section_manager.filesTransferOnPC

import android.app.Activity
import code.ui.base.BaseContract
import code.utils.managers.SessionManager

interface FilesPCContract {

    interface View : BaseContract.View {
        fun getActivity(): Activity
        fun updateServerState(isRunServer: Boolean)
        fun getOpeningAppType() : SessionManager.OpeningAppType?
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun stopServer()

        fun startServer()

        fun isServerRunning(): Boolean
    }
}
