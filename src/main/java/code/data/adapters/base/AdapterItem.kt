/*
 * Binds one typed model into a RecyclerView row through FlexibleAdapter. On bind the item pushes
 * its model into the holder's view. On creation it builds a ModelViewHolder and passes along the
 * listener when the adapter is a FlexibleModelAdapter. Equality and hashing follow the model, so
 * two items of the same class with equal models, or both null, count as the same item.
 */
package code.data.adapters.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.utils.interfaces.IModelView
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

abstract class AdapterItem<T, V> : AbstractFlexibleItem<ModelViewHolder<V>> where V : View, V : IModelView<T> {

    var model: T? = null

    constructor()

    constructor(model: T) {
        this.model = model
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: ModelViewHolder<V>?, position: Int, payloads: MutableList<Any>?) {
        holder?.view?.model = model
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ModelViewHolder<V> =
            ModelViewHolder<V>(view, adapter).apply {
                // A plain FlexibleAdapter has no such listener, so rows created under it keep
                // whatever listener their view already had.
                if (adapter is FlexibleModelAdapter<*>) setListener(adapter.listener)
            }

    abstract override fun getLayoutRes(): Int

    override fun equals(other: Any?): Boolean = if (this === other)
        true else if (other == null || javaClass != other.javaClass)
        false else {
        val that = other as AdapterItem<*, *>
        if (model != null) model == that.model
        else that.model == null
    }

    /**
     * A null model hashes to 0. If the model's own hashCode throws, the error is logged and 0 is
     * used, so such items share one hash bucket.
     */
    override fun hashCode(): Int = try {
        model.hashCode()
    } catch (e: Throwable) {
        Tools.logCrash("AdapterItem_hashCode()", "!!ERROR hashCode " + model, e)
        0
    }
}
