/*
 * Works like AdapterItem but for expandable rows built on ExpandableViewHolder. Binding also
 * expands the row that sits at adapter position 0, so the first group opens by itself. Equality
 * and hashing follow the model the same way, and the listener from a FlexibleModelAdapter is
 * handed to each new holder.
 */
package code.data.adapters.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.utils.interfaces.IModelView
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

abstract class ExpandableAdapterItem<T, V> : AbstractFlexibleItem<ExpandableViewHolder<V>> where V : View, V : IModelView<T> {

    var model: T? = null

    constructor()

    constructor(model: T) {
        this.model = model
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: ExpandableViewHolder<V>?, position: Int, payloads: MutableList<Any>?) {
        holder?.view?.model = model
        // The expand is posted to the view instead of run inline, so the sub-items are inserted
        // after the current bind finishes rather than while RecyclerView is still binding this
        // row.
        if (position == 0) holder?.view?.post {
            holder.expand(position)
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ExpandableViewHolder<V> =
            ExpandableViewHolder<V>(view, adapter).apply {
                // The holder wraps this listener so it can handle toggle and selection itself
                // before forwarding.
                if (adapter is FlexibleModelAdapter<*>) setListener(adapter.listener)
            }

    abstract override fun getLayoutRes(): Int

    override fun equals(other: Any?): Boolean = if (this === other) true
    else if (other == null || javaClass != other.javaClass) false
    else {
        val that = other as ExpandableAdapterItem<*, *>
        if (model != null) model == that.model
        else that.model == null
    }

    override fun hashCode(): Int = try {
        // Same rule as AdapterItem: a null model gives 0, and a throwing hashCode is logged and
        // gives 0.
        model.hashCode()
    } catch (e: Throwable) {
        Tools.logCrash("AdapterItem_hashCode()", "!!ERROR hashCode " + model, e)
        0
    }
}
