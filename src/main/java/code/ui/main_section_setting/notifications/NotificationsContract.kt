/*
 * Gives the notification settings screen a presenter type over the plain base view, with no extra
 * methods.
 */
package code.ui.main_section_setting.notifications

import code.ui.base.BaseContract

/**
 * The notification settings screen keeps its switches in Preferences itself: its presenter only follows the
 * screen's lifecycle.
 */
interface NotificationsContract {

    interface Presenter : BaseContract.Presenter<BaseContract.View>
}
