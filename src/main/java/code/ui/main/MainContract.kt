/*
 * Declares the contract between the main screen and its presenter: the view exposes its activity,
 * tutorial owner, opening type and dialogs, and the presenter offers the smart-panel advice and
 * tutorial entry points.
 */
package code.ui.main

import androidx.appcompat.app.AppCompatActivity
import code.network.api.AppInfoResponse
import code.ui.base.BaseContract
import code.ui.tutorial.drawerMenu.TutorialDrawerMenuContract
import code.utils.managers.SessionManager

interface MainContract {
    interface View : BaseContract.View {
        fun getActivity(): AppCompatActivity?
        fun getTutorialViewOwner(): TutorialDrawerMenuContract.ViewOwner?
        fun showAdviceDialog()
        fun showDeleteAppDialog(deleteApp: AppInfoResponse)
        fun getOpeningAppType(): SessionManager.OpeningAppType?
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun tryAdviceSmartPanelDialog()
        fun showTutorial()
    }
}
