package code.data.adapters.itemlanguage

import code.data.adapters.base.AdapterItem

import com.belreren.R

/**
 * Pairs an ItemLanguage with a view from view_language_list_item.
 */
class ItemLanguageInfo(model: ItemLanguage) : AdapterItem<ItemLanguage, ItemLanguageView>(model) {

    override val layoutRes: Int
        get() = R.layout.view_language_list_item
}
