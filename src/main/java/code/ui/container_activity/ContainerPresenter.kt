/*
 * Presenter for ContainerActivity. After the base onCreate2 step, it reads the view's opening-app
 * type and reports it to SessionManager, skipping the call when the view or the type is null.
 */
package code.ui.container_activity

import code.network.api.Api
import code.ui.base.BaseContract
import code.ui.base.BasePresenter
import code.utils.interfaces.ISupportApi
import code.utils.managers.SessionManager

class ContainerPresenter(
    override val api: Api
) : BasePresenter<ContainerContract.View>(), BaseContract.Presenter<ContainerContract.View>, ISupportApi {
    override fun onCreate2(){
        super.onCreate2()
        view?.getOpeningAppType()?.let { SessionManager.onOpenApp(this, it) }
    }
}
