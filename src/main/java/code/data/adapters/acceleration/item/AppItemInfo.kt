/*
 * A FlexibleAdapter item that binds an AppItem to the view_acceleration_item layout through an
 * AppItemView. After the base binding, odd positions get the bg_cleaner_item color and even
 * positions stay transparent, which stripes the list. When the last row sits at an odd position,
 * its background becomes the bg_last_filled_item_list drawable instead.
 */
package code.data.adapters.acceleration.item

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder
import code.utils.Res

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class AppItemInfo(model: AppItem) : AdapterItem<AppItem, AppItemView>(model) {

    override fun getLayoutRes(): Int = R.layout.view_acceleration_item

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: ModelViewHolder<AppItemView>?,
                                position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
        val canDisplay = position % 2 != 0
        if (canDisplay)
            holder?.view?.setBackgroundColor(ContextCompat.getColor(Res.statics.getContext(), R.color.bg_cleaner_item))
        else
            holder?.view?.setBackgroundColor(ContextCompat.getColor(Res.statics.getContext(), android.R.color.transparent))
        try {
            // Any error here is swallowed. With 6 items, position 5 is last and odd, so it gets
            // the drawable; with 5 items, position 4 is even and keeps its transparent background.
            if (adapter?.itemCount!! - 1 == position && canDisplay)
                holder?.view?.background = ContextCompat.getDrawable(Res.statics.getContext(), R.drawable.bg_last_filled_item_list)
        } catch (_: Throwable) {
        }
    }

}
