/*
 * Declares what ContainerPresenter may ask of its view: the nullable app-opening type for the
 * session.
 */
package code.ui.container_activity

import code.ui.base.BaseContract
import code.utils.managers.SessionManager

interface ContainerContract {
    interface View : BaseContract.View {
        fun getOpeningAppType(): SessionManager.OpeningAppType?
    }
}
