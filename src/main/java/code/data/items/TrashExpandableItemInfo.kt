/*
 * Follows the same expandable-row pattern as the head item, but its children are typed as
 * TrashInteriorItemInfo rows. The adapter queries isExpanded and getSubItems. setExpanded writes
 * the flag both here and on the model, then asks the model to animate when it is an
 * ExpandableItem.
 */
package code.data.items

import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.ExpandableViewHolder

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible

class TrashExpandableItemInfo(model: ExpandableItem, val type: Int = 0) : ExpandableAdapterItem<ITrashItem,
        BaseTrashItemView<ITrashItem>>(model), IExpandable<ExpandableViewHolder<BaseTrashItemView<ITrashItem>>,
        TrashInteriorItemInfo> {

    private var expanded = false
    private val mSubItems = ArrayList<TrashInteriorItemInfo>()

    override fun getExpansionLevel(): Int = 0

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder<BaseTrashItemView<ITrashItem>>?, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
    }

    fun addSubItem(subItem: TrashInteriorItemInfo?) {
        // A null child is ignored rather than added.
        subItem?.let {
            mSubItems.add(it)
        }
    }

    override fun getSubItems(): List<TrashInteriorItemInfo> {
        // Returns a copy, so changes made through the returned list cannot reach mSubItems.
        return mSubItems.toList()
    }

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        // Keeps the model's flag equal to this item's, and the cast-guarded animateExpand runs
        // only when the model is an ExpandableItem.
        model?.expanded = expanded
        (model as? ExpandableItem)?.animateExpand()
    }

    override fun getLayoutRes(): Int {
        // Type 1 picks the process layout, while 0 and any other value pick the trash layout.
        return when (type) {
            0 -> R.layout.view_expanded_trash_item
            1 -> R.layout.view_expanded_proceess_item
            else -> R.layout.view_expanded_trash_item
        }
    }
}
