/*
 * Declares the MVP pair for the notification manager section: the presenter stores the
 * group-by-app and show-system-apps switches and pushes each new value to the view, while a
 * separate listener lets tab pages report whether all their items are selected.
 */
package code.ui.main_section_notifcations_manager._self

import code.ui.base.BaseContract

interface SectionNotificationsManagerContract {

    interface View : BaseContract.View {
        fun showGroupByApp(isGroupByApp: Boolean)
        fun showSystemApps(show: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun setGroupByApp(isGroup: Boolean)
        fun isGroupByApp(): Boolean
        fun setShowSystemApps(isShow: Boolean)
        fun isShowSystemApps(): Boolean
        fun isHideSelectAllowed(): Boolean
        fun isGroupSelectAllowed(): Boolean
    }

    interface OnFragmentDataChangeListener {
        fun onHideSelectionChanged(isAllSelected: Boolean)
        fun onGroupSelectionChanged(isAllSelected: Boolean)
    }

}
