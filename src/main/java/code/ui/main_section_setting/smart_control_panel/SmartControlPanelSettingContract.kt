/*
 * Pairs the smart control panel settings screen with its presenter: turning the panel on or off
 * and confirmed toggles that report a Boolean, plus a limit dialog and enabling the controls.
 */
package code.ui.main_section_setting.smart_control_panel

import android.widget.CompoundButton
import code.ui.base.BaseContract

interface SmartControlPanelSettingContract {

    interface Presenter : BaseContract.Presenter<View> {
        fun setSmartPanelEnabled(enable: Boolean)
        fun switchWithConfirmation(switcher: CompoundButton?, actionCallback: (Boolean) -> Unit)
    }

    interface View : BaseContract.View {
        fun showDialogLimitActiveSections(tooManyItems: Boolean)
        fun setControlsEnabled(enables: Boolean)
    }
}
