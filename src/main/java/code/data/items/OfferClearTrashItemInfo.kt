/*
 * Wraps an OfferClearTrashItem as an adapter item that uses the view_offer_clear_trash_item layout
 * and an OfferClearTrashItemView.
 */
package code.data.items

import code.data.adapters.base.AdapterItem
import com.belreren.R

class OfferClearTrashItemInfo(model: OfferClearTrashItem):
        AdapterItem<OfferClearTrashItem, OfferClearTrashItemView<OfferClearTrashItem>>(model) {
    override fun getLayoutRes(): Int = R.layout.view_offer_clear_trash_item
}
