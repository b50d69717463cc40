/*
 * Implements the clear-memory presenter contract with no body of its own, relying entirely on
 * BasePresenter.
 */
package code.ui.main_section_setting.clear_memory

import code.ui.base.BaseContract
import code.ui.base.BasePresenter

class ClearMemorySettingPresenter : BasePresenter<BaseContract.View>(), ClearMemorySettingContract.Presenter
