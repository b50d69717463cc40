/*
 * Holds a row view typed as V and gives it the listener directly, so the view's model actions
 * reach the listener without the interception ExpandableViewHolder does.
 */
package code.data.adapters.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.utils.interfaces.IModelView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ModelViewHolder<out V : View> : FlexibleViewHolder {

    private var listener: IModelView.Listener? = null

    val view: V

    constructor(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) : super(view, adapter) {
        this.view = view as V
    }

    fun setListener(listener: IModelView.Listener?) {
        this.listener = listener
        // A null listener is stored, but the view keeps whatever listener it had.
        if (listener != null && view is IModelView<*>)
            view.listener = listener
    }

    override fun toggleActivation() = super.toggleActivation()
}
