/*
 * Keeps the section's display settings in Preferences. The getters read the stored value on each
 * call, and the two setters save the new value and then push it to the attached view, doing
 * nothing further when no view is attached.
 */
package code.ui.main_section_notifcations_manager._self

import code.ui.base.BasePresenter
import code.utils.Preferences
import code.utils.tools.Tools

class SectionNotificationsManagerPresenter : BasePresenter<SectionNotificationsManagerContract
.View>(),
                                             SectionNotificationsManagerContract.Presenter {

    override fun isGroupSelectAllowed(): Boolean = Preferences.getGroupSelectAllowed()

    override fun isShowSystemApps(): Boolean = Preferences.getShowSystemApps()

    override fun isHideSelectAllowed(): Boolean = Preferences.getHideSelectAllowed()

    override fun isGroupByApp(): Boolean = Preferences.getGroupByApp()

    override fun setGroupByApp(isGroup: Boolean) {
        Tools.logDebug(TAG, "saveGroupNotificationsHistoryByApp($isGroup)")
        Preferences.setGroupNotificationsByApp(isGroup)
        // The view is told only after saving, so its reaction and the menu refresh that follows
        // read the new value.
        view?.showGroupByApp(isGroup)
    }

    override fun setShowSystemApps(isShow: Boolean) {
        Tools.logDebug(TAG, "saveShowSystemApps($isShow)")
        Preferences.setShowSystemApps(isShow)
        view?.showSystemApps(isShow)
    }

}
