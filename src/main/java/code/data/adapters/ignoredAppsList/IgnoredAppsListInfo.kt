/*
 * A selectable list item that is rendered either as an app row or as an info block, depending on
 * its type. When it is bound, it gives the row a header, footer or middle background based on its
 * adapter position. The first row counts from 1 when the adapter has scrollable headers.
 */
package code.data.adapters.ignoredAppsList

import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.apps.BaseAppItemView
import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

import java.io.Serializable

class IgnoredAppsListInfo(model: Any, val type: Int) : AdapterItem<Any, BaseAppItemView<Any>>(model), Serializable {

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ModelViewHolder<BaseAppItemView<Any>>?, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
        // This may be null for the info-block layout, so the background calls that follow do
        // nothing then.
        val view = holder?.contentView?.findViewById<IgnoredAppsListView>(R.id.baseLevel)
        // The first app row follows the header when one is present
        val firstItemPosition = when (adapter?.scrollableHeaders.isNullOrEmpty()) {
            true -> 0
            false -> 1
        }
        // The first-row check runs before the last-row check. With a header and one app, itemCount
        // is 2 and position 1 matches both checks, so that row gets the header background.
        if (position == firstItemPosition) {
            view?.setBackgroundResource(R.drawable.bg_app_header)
        } else if (position == adapter?.itemCount!! - 1) {
            view?.setBackgroundResource(R.drawable.bg_app_footer)
        } else {
            view?.setBackgroundResource(R.drawable.bg_app_item)
        }
    }

    override fun getLayoutRes(): Int {
        // Type 0 and any unknown type use the app-row layout.
        return when (type) {
            0 -> R.layout.view_ignored_apps_list_item
            1 -> R.layout.view_info_block
            else -> R.layout.view_ignored_apps_list_item
        }
    }
}
