/*
 * Defines the two-way contract for the ignored-apps screen: the presenter loads and deletes
 * entries, and the view displays the resulting list or an error.
 */
package code.ui.main_section_notifcations_manager.ignored_apps

import code.data.adapters.ignoredApps.IgnoredAppInfo
import code.data.adapters.ignoredApps.IgnoredAppItem
import code.ui.base.BaseContract

interface IgnoredAppsContract{

    interface View : BaseContract.View{
        fun showIgnoredApps(list: List<IgnoredAppInfo>)
        fun showError()
    }

    interface Presenter : BaseContract.Presenter<View>{
        fun deleteIgnoredApp(model: IgnoredAppItem)
        fun loadIgnoredApps()
    }
}
