/*
 * Pairs a presenter with a view that renders the settings list and records which adapter position
 * is checked.
 */
package code.ui.main_section_setting.general

import code.ui.base.BaseContract
import eu.davidea.flexibleadapter.items.IFlexible

interface GeneralContract {

    interface Presenter : BaseContract.Presenter<View>

    interface View : BaseContract.View {
        fun showItems(list: List<IFlexible<*>>)
        fun setSelectedPosition(position: Int)
    }
}
