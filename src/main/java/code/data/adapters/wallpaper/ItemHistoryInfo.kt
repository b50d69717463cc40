/*
 * Adapter item that pairs an ItemHistory model with ItemHistoryView and the view_history_item
 * layout.
 */
package code.data.adapters.wallpaper

import code.data.adapters.base.AdapterItem

import com.belreren.R

class ItemHistoryInfo(model: ItemHistory) :
    AdapterItem<ItemHistory, ItemHistoryView>(model) {

    override fun getLayoutRes(): Int = R.layout.view_history_item

}
