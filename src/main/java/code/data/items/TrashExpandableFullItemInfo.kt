/*
 * Wraps an ExpandableItem as a root entry for a FlexibleAdapter. It chooses the row layout from
 * type, collects child items, and stores an expanded flag. setExpanded copies that flag into the
 * model and asks the model to animate, which keeps adapter state and row state in step.
 */
package code.data.items

import androidx.recyclerview.widget.RecyclerView
import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.ExpandableViewHolder
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible

class TrashExpandableFullItemInfo(model: ExpandableItem, val type: Int = 0) : ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>(model), IExpandable<ExpandableViewHolder<BaseTrashItemView<ITrashItem>>, TrashExpandableItemInfo> {
    /**
     * addSubItem skips null children. getSubItems returns a copy, so changes to the returned list
     * do not reach this item.
     */
    private lateinit var mSubItems: ArrayList<TrashExpandableItemInfo>
    private var expanded: Boolean = false

    init {
        mSubItems = ArrayList()
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableViewHolder<BaseTrashItemView<ITrashItem>>?, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
    }

    /**
     * Type 1 uses the process layout. Type 0 and any other value use the trash layout.
     */
    override fun getLayoutRes(): Int {
        return when (type) {
            0 -> R.layout.view_expanded_trash_item
            1 -> R.layout.view_expanded_proceess_item
            else -> R.layout.view_expanded_trash_item
        }
    }

    /**
     * Always 0, so these items are treated as top-level parents.
     */
    override fun getExpansionLevel(): Int {
        return 0
    }

    fun addSubItem(subItem: TrashExpandableItemInfo?) {
        subItem?.let {
            mSubItems.add(it)
        }
    }

    override fun getSubItems(): List<TrashExpandableItemInfo> {
        return mSubItems.toList()
    }

    override fun isExpanded(): Boolean {
        return expanded
    }

    /**
     * The same value is written into the model so the row view reads the new state the next time
     * it renders.
     */
    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        model?.expanded = expanded
        (model as? ExpandableItem)?.animateExpand()
    }
}
