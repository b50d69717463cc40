/*
 * A list item that pairs an ignored-app record with its row view and row layout.
 */
package code.data.adapters.ignoredApps

import code.data.adapters.base.AdapterItem

import com.belreren.R

import java.io.Serializable

class IgnoredAppInfo(model: IgnoredAppItem) : AdapterItem<IgnoredAppItem, IgnoredAppView>(model), Serializable {

    override fun getLayoutRes(): Int {
        return R.layout.view_ignored_app_item
    }
}
