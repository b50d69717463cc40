/*
 * Adapter item that shows an Image in ItemPictureBottomView, inflated from the bottom-sheet info
 * layout.
 */
package code.data.adapters.wallpaper.bottomInfo

import code.data.Image
import code.data.adapters.base.AdapterItem
import com.belreren.R

class ItemPictureBottomInfo(model: Image) : AdapterItem<Image, ItemPictureBottomView>(model) {
    override fun getLayoutRes(): Int = R.layout.view_bottom_sheet_info_image_item
}
