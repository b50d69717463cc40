/*
 * Presenter for the smart control panel setting: it turns the panel on or off and keeps the
 * screen's controls in step. Enabling or disabling first sets the SMART_PANEL notification flag,
 * then starts or stops the panel through its manager, and then tells the view whether its controls
 * are usable. On start, the controls are enabled only when the flag is set and the permission
 * check passes.
 */
package code.ui.main_section_setting.smart_control_panel

import android.widget.CompoundButton
import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.Res
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.permissions.PermissionTools

class SmartControlPanelSettingPresenter : BasePresenter<SmartControlPanelSettingContract.View>(),
    SmartControlPanelSettingContract.Presenter {

    /**
     * Sets the notification flag before the panel is started or stopped; turning on also stores 1
     * under the advice dialog key.
     */
    private fun applySmartPanelEnable(enable: Boolean) {
        LocalNotificationManager.NotificationObject.SMART_PANEL.setEnable(enable)
        when (enable) {
            true -> {
                SmartControlPanelNotificationManager.enablePanel()
                Preferences.app.saveInt("PREFS_ADVICE_TURN_ON_SMART_PANEL_DIALOG", 1)
            }
            false -> SmartControlPanelNotificationManager.disablePanel()
        }
    }

    override fun setSmartPanelEnabled(enable: Boolean) {
        applySmartPanelEnable(enable)
        view?.setControlsEnabled(enable)
    }

    /**
     * Counts enabled setting codes first. With 2 enabled and the switch off, the callback gets
     * true, the switch is checked and the limit dialog is shown with false. With 5 enabled and the
     * switch on, it is forced off and the dialog is shown with true. In every other case,
     * including a count of exactly 4, the callback gets the switch's current state.
     */
    override fun switchWithConfirmation(switcher: CompoundButton?, actionCallback: (Boolean) -> Unit) {
        val enabledCount = SmartControlPanelNotificationManager.settingCodes.count {
            SmartControlPanelNotificationManager.isSettingEnabled(it)
        }
        // Turning on is allowed up to 3 enabled sections, turning off is forced above 4
        when {
            enabledCount <= 3 && switcher?.isChecked == false -> {
                actionCallback(true)
                switcher?.isChecked = true
                view?.showDialogLimitActiveSections(false)
            }
            enabledCount > 4 && switcher?.isChecked == true -> {
                actionCallback(false)
                switcher?.isChecked = false
                view?.showDialogLimitActiveSections(true)
            }
            else -> actionCallback(switcher?.isChecked == true)
        }
    }

    override fun onStart() {
        super.onStart()

        // Both checks must pass; a panel whose flag is set still leaves the controls disabled
        // without the permission.
        view?.setControlsEnabled(
            LocalNotificationManager.NotificationObject.SMART_PANEL.isEnable() &&
                PermissionTools.checkStoryPermission(Res.statics.getAppContext())
        )
    }
}
