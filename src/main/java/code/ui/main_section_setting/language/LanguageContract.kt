/*
 * Pairs a presenter that applies a chosen language with a view that lists languages, tracks the
 * checked position and can close its screen.
 */
package code.ui.main_section_setting.language

import code.data.adapters.itemlanguage.ItemLanguage
import code.ui.base.BaseContract
import eu.davidea.flexibleadapter.items.IFlexible

interface LanguageContract {

    interface Presenter : BaseContract.Presenter<View> {
        fun selectLanguage(item: ItemLanguage)
    }

    interface View : BaseContract.View {
        fun showItems(list: List<IFlexible<*>>)
        fun setSelectedPosition(position: Int)
        fun close()
    }
}
