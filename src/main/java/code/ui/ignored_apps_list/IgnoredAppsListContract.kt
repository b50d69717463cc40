/*
 * Defines the ignored-apps screen contract: the presenter loads apps, marks a package ignored or
 * not and selects all, while the view receives items, the selection count, bulk selection and an
 * update flag.
 */
package code.ui.ignored_apps_list

import code.ui.base.BaseContract
import eu.davidea.flexibleadapter.items.IFlexible

interface IgnoredAppsListContract {

    interface View: BaseContract.View {
        fun setSelectedCount(size: Int)
        fun setNeedUpdate(isNeedUpdate: Boolean)
        fun updateItems(list: List<IFlexible<*>>)
        fun setAllSelected(isSelected : Boolean)
    }

    interface Presenter: BaseContract.Presenter<View> {
        fun setIgnored(pkgName: String, isIgnore: Boolean)
        fun selectAll(needSelectAll: Boolean)
        fun loadApps()
    }
}
