package code.ui.main_section_setting.acceleration

import code.ui.base.BaseContract
import code.ui.base.BasePresenter

/**
 * Declares no members of its own. All behaviour comes from BasePresenter.
 */
class AccelerationSettingPresenter : BasePresenter<BaseContract.View>(), AccelerationSettingContract.Presenter
