/*
 * Wraps any model with a type code for a flexible adapter list. It picks the row layout from that
 * code and, on each bind, gives app rows a top, bottom or middle background based on their
 * position.
 */
package code.data.adapters.apps

import androidx.recyclerview.widget.RecyclerView
import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.Serializable

class AppListInfo(model: Any, type: Int) : AdapterItem<Any, BaseAppItemView<Any>>(model), Serializable {

    val type = type

    override fun getLayoutRes(): Int {

        // Unknown type codes fall back to the app-row layout.
        return when (type) {
            BaseAppItemView.HEADER_ITEM -> R.layout.view_info_block
            BaseAppItemView.APP_ITEM -> R.layout.view_app_item
            else -> R.layout.view_app_item
        }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: ModelViewHolder<BaseAppItemView<Any>>?, position: Int,
                                payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)

        val view = holder?.contentView?.findViewById<AppListView>(R.id.baseLevel)
        val isShowScroll = adapter?.scrollableHeaders?.isEmpty() ?: false

        // The first app row follows the scrollable header when one is shown
        val firstObject = if (isShowScroll) 0 else 1

        // This check runs before the footer case, so if the only app row is also the last item, it
        // gets the top background. For example, with a header and three apps there are four items:
        // position 1 is the top, 3 is the bottom and 2 is the middle.
        if (position == firstObject) {
            view?.setBackgroundResource(R.drawable.bg_app_header)
        } else if (position == adapter?.itemCount!! - 1) {
            view?.setBackgroundResource(R.drawable.bg_app_footer)
        } else {
            view?.setBackgroundResource(R.drawable.bg_app_item)
        }
    }

}
