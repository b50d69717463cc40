/*
 * Binds the clear-memory settings presenter to the plain base view, adding no methods of its own.
 */
package code.ui.main_section_setting.clear_memory

import code.ui.base.BaseContract

/**
 * The clear-memory settings screen keeps its switches in Preferences itself: its presenter only follows the
 * screen's lifecycle.
 */
interface ClearMemorySettingContract {

    interface Presenter : BaseContract.Presenter<BaseContract.View>
}
