/*
 * Pairs an ItemTop model with ItemTopView and supplies the layout resource for a top row.
 */
package code.data.adapters.itemtop

import code.data.adapters.base.AdapterItem
import com.belreren.R

class ItemTopInfo(model: ItemTop) : AdapterItem<ItemTop, ItemTopView>(model) {
    override fun getLayoutRes() = R.layout.view_top_list_item
}
