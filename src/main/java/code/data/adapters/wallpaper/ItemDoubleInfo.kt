/*
 * Adapter item that pairs an ItemDouble model with ItemDoubleView and the view_double_item layout.
 */
package code.data.adapters.wallpaper

import code.data.adapters.base.AdapterItem

import com.belreren.R

class ItemDoubleInfo(model: ItemDouble) :
    AdapterItem<ItemDouble, ItemDoubleView>(model) {

    override fun getLayoutRes(): Int = R.layout.view_double_item

}
