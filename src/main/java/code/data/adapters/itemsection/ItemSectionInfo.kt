/*
 * Pairs an ItemSection model with ItemSectionView and supplies the layout resource for a section
 * row.
 */
package code.data.adapters.itemsection

import code.data.adapters.base.AdapterItem
import com.belreren.R

class ItemSectionInfo(model: ItemSection) : AdapterItem<ItemSection, ItemSectionView>(model) {
    override fun getLayoutRes() = R.layout.view_section_list_item
}
