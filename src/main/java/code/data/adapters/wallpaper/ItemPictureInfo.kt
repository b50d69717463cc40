/*
 * Adapter item for an ItemPicture that FlexibleAdapter can filter by tag text and that can also be
 * serialized.
 */
package code.data.adapters.wallpaper

import code.data.adapters.base.AdapterItem

import com.belreren.R

import eu.davidea.flexibleadapter.items.IFilterable

import java.io.Serializable
import java.util.Locale

class ItemPictureInfo(model: ItemPicture) :
    AdapterItem<ItemPicture, ItemPictureView>(model), IFilterable<String>, Serializable {

    override fun getLayoutRes(): Int = R.layout.view_picture_item

    /**
     * Matching ignores case. The tags are joined with ", " and searched for the constraint, so
     * tags Sea and Sunset become "sea, sunset", and the constraint SUN matches.
     */
    override fun filter(constraint: String): Boolean {
        model?.let { item ->
            item.image?.let { image ->
                image.tags?.let { tags ->
                    val tagsString = tags.joinToString()
                    return tagsString.lowercase(Locale.ROOT).contains(
                        constraint.lowercase(Locale.ROOT)
                    )
                }
            }
        }
        // Items without a model, an image or a tag list never match.
        return false
    }

}
