/*
 * Wraps an ItemLanguage as an adapter entry bound to ItemLanguageView through the language list
 * item layout.
 */
package code.data.adapters.itemlanguage

import code.data.adapters.base.AdapterItem

import com.belreren.R

class ItemLanguageInfo(model: ItemLanguage) : AdapterItem<ItemLanguage, ItemLanguageView>(model) {

    override fun getLayoutRes(): Int = R.layout.view_language_list_item
}
