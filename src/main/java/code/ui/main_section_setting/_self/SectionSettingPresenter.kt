/*
 * Tells the settings view whether the smart panel counts as on each time it starts. It clears its
 * subscriptions when it stops.
 */
package code.ui.main_section_setting._self

import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.managers.LocalNotificationManager
import code.utils.permissions.PermissionTools
import io.reactivex.disposables.CompositeDisposable

class SectionSettingPresenter : BasePresenter<SectionSettingContract.View>(), SectionSettingContract.Presenter {

    private var pending = false

    private var retryCount = 0
    private var disposables = CompositeDisposable()
    private val retryLimit = 7

    private fun resetState() {
        retryCount = 0
        pending = false
    }

    private val resetRunnable = Runnable { resetState() }


    override fun onStart() {
        super.onStart()
        // Shows on only when the smart-panel notification is enabled and the permission is
        // granted; enabled with the permission revoked shows off.
        view?.setSmartPanelEnabled(
            LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable()
                    &&
                    PermissionTools.isPermissionGranted(Res.getAppContext())
        )
    }


    override fun onStop() {
        // clear() disposes the current subscriptions but keeps the container usable, so a later
        // start can add new ones.
        disposables.clear()
        super.onStop()
    }
}
