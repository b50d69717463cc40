/*
 * Declares the presenter type of the acceleration settings screen, with the plain base view as its
 * view type.
 */
package code.ui.main_section_setting.acceleration

import code.ui.base.BaseContract

/**
 * The acceleration (force-stop) settings screen keeps its switches in Preferences itself: its presenter only follows the
 * screen's lifecycle.
 */
interface AccelerationSettingContract {

    interface Presenter : BaseContract.Presenter<BaseContract.View>
}
