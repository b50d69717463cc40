package code.ui.main_section_setting.clear_memory

import code.ui.base.BasePresenter

/**
 * Declares no members of its own. All behaviour comes from BasePresenter.
 */
class ClearMemorySettingPresenter : BasePresenter<Any>(), ClearMemorySettingContract.Presenter
