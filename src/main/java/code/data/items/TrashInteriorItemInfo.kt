/*
 * Adapter entry for an InteriorItem. Type 1 uses the process row layout, and every other type
 * value uses the plain interior layout.
 */
package code.data.items

import code.data.adapters.base.AdapterItem

import com.belreren.R

class TrashInteriorItemInfo(model: InteriorItem, val type: Int): AdapterItem<InteriorItem, InteriorTrashItemView>(model) {
    override fun getLayoutRes(): Int = when(type){
        0 -> R.layout.view_interior_item
        1 -> R.layout.view_interior_process_item
        else -> R.layout.view_interior_item
    }
}
