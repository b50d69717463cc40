/*
 * Wraps an ExpandableItem model as a top-level expandable row in a FlexibleAdapter list. The
 * adapter reads isExpanded and getSubItems to decide which children to show. setExpanded keeps
 * this item's flag and the model's expanded field in step, then triggers the model's expand
 * animation. Children must be added through addSubItem before the adapter asks for them.
 */
package code.data.items

import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.ExpandableViewHolder

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible

class TrashExpandableHeadItemInfo(model: ExpandableItem, val type: Int = 0) : ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>(model), IExpandable<ExpandableViewHolder<BaseTrashItemView<ITrashItem>>, ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> {

    private var expanded = false
    private val mSubItems = ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>()

    /**
     * Level 0 marks this row as a root header, not nested inside another expandable row.
     */
    override fun getExpansionLevel(): Int = 0

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableViewHolder<BaseTrashItemView<ITrashItem>>?, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
    }

    fun addSubItem(subItem: ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>?) {
        // A null child is dropped, so the list never holds nulls.
        subItem?.let { mSubItems.add(it) }
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    override fun getSubItems(): List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>> = mSubItems.toList()

    override fun isExpanded(): Boolean {
        return expanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        model?.expanded = expanded
        (model as? ExpandableItem)?.animateExpand()
    }

    override fun getLayoutRes(): Int {
        // Any type other than 1, such as 0 or 5, falls back to the trash layout.
        return when (type) {
            0 -> R.layout.view_expanded_trash_item
            1 -> R.layout.view_expanded_proceess_item
            else -> R.layout.view_expanded_trash_item
        }
    }
}
