/*
 * Declares the settings screen's view and presenter roles, where the view only receives the
 * smart-panel on/off state.
 */
package code.ui.main_section_setting._self

import code.ui.base.BaseContract

interface SectionSettingContract {

    interface View : BaseContract.View {
        fun setSmartPanelEnabled(enable: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View>
}
