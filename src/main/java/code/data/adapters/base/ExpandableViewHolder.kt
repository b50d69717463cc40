/*
 * Holds an expandable row view and wraps the outer listener, so toggle and selection actions from
 * the view first act on the adapter's item tree and are then forwarded. A selection change spreads
 * down from the item at this holder's position. A head item reaches its children and their
 * sub-items, a full item reaches its sub-items and theirs, and an item-info reaches its own
 * sub-items. Each affected model gets selected set and updateView called. None of this happens
 * until setListener is given a non-null listener.
 */
package code.data.adapters.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.data.items.ExpandableItem
import code.data.items.TrashExpandableFullItemInfo
import code.data.items.TrashExpandableHeadItemInfo
import code.data.items.TrashExpandableItemInfo
import code.utils.interfaces.IModelView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class ExpandableViewHolder<out V : View> : eu.davidea.viewholders.ExpandableViewHolder {

    val TAG = eu.davidea.viewholders.ExpandableViewHolder::class.java.simpleName

    private var listener: IModelView.Listener? = null

    val view: V

    constructor(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) : super(view, adapter) {
        // The cast is unchecked because V is erased, so a view of the wrong type fails where it is
        // used, not here.
        this.view = view as V
    }

    private fun setAllSelect(trashExpandableFullItemInfo: TrashExpandableFullItemInfo, isSelected: Boolean) {
        // Each sub-item's own children are updated before the sub-item's model itself.
        for (md in trashExpandableFullItemInfo.subItems) {
            setAllSelect(md, isSelected)
            md.model?.selected = isSelected
            md.model?.updateView()
        }
    }

    private fun setAllSelect(trashExpandableItemInfo: TrashExpandableItemInfo, isSelected: Boolean) {
        val isDuplicate = (trashExpandableItemInfo.model as? ExpandableItem)?.trashItem?.isDuplicate() == true
        // When deselecting, entry 0 is cleared as well. For example, selecting all on three
        // duplicates selects entries 1 and 2 and leaves entry 0 as it was.
        for ((i, ms) in trashExpandableItemInfo.subItems.withIndex()) {
            // for duplicates the first entry stays unselected when selecting all
            if (isSelected && isDuplicate && i == 0)
                continue
            ms.model?.selected = isSelected
            ms.model?.updateView()
        }
    }

    fun expand(i: Int) = super.expandView(i)

    fun setListener(listener: IModelView.Listener?) {
        this.listener = listener
        if (listener != null) {
            if (view is IModelView<*>) {
                (view).listener = object : IModelView.Listener {
                    override fun onModelAction(action: Int, model: Any?) {
                        var model = model
                        // 8: toggle expansion, 9: selection changed
                        when (action) {
                            8 -> toggleExpansion()
                            9 -> if (model is ExpandableItem) {
                                setSelection(model.selected)
                                // For hidden-cache or force-stop entries, the model forwarded is
                                // the adapter item at this position, not the ExpandableItem the
                                // view sent.
                                if (model.trashItem.isHiddenCache() || model.trashItem.isForceStopApp()) {
                                    model = mAdapter.getItem(flexibleAdapterPosition) as Any
                                }
                            }
                            else -> {
                            }
                        }
                        // Every action is forwarded, including 8 and 9 after they are handled.
                        listener.onModelAction(action, model)
                    }
                }
            }
        }
    }

    fun setSelection(isSelected: Boolean) {
        // The item is looked up by the holder's current adapter position, and its type decides how
        // deep the selection spreads.
        val item = mAdapter.getItem(flexibleAdapterPosition)
        if (item is TrashExpandableItemInfo)
            setAllSelect(item, isSelected)
        else if (item is TrashExpandableFullItemInfo)
            setAllSelect(item, isSelected)
        else
            if (item is TrashExpandableHeadItemInfo) {
                // For each child, its own sub-items are updated first, then the child's model is
                // set.
                for (md in item.subItems) {
                    when (md) {
                        is TrashExpandableFullItemInfo -> setAllSelect(md, isSelected)
                        is TrashExpandableItemInfo -> setAllSelect(md, isSelected)
                    }
                    md.model?.selected = isSelected
                    md.model?.updateView()
                }
            }
    }

    override fun toggleActivation() = super.toggleActivation()
}
