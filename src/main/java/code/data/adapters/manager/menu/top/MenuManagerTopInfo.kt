/*
 * Wraps an integer model as a list item that inflates view_manager_top_menu_2 into a
 * ManagerTopMenuView and binds it in a FlexibleAdapter list.
 */
package code.data.adapters.manager.menu.top

import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class MenuManagerTopInfo(model : Int) : AdapterItem<Int, ManagerTopMenuView>(model) {

    override fun getLayoutRes(): Int = R.layout.view_manager_top_menu_2

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ModelViewHolder<ManagerTopMenuView>?, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
        // Runs after the base binding on every bind. A null holder gets no full-span setting.
        holder?.setFullSpan(true)
    }
}
