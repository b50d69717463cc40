/*
 * Models one grid cell that holds either an image category or an image. The type field is
 * Type.CATEGORY (0) or Type.IMAGE (1) and defaults to -1. Equality and hashing are written out by
 * hand.
 */
package code.data.adapters.wallpaper

import code.data.Image
import code.data.database.category.ImageCategory
import code.utils.tools.Tools

data class ItemPicture(
    val category: ImageCategory? = null, val image: Image? = null, val type: Int = -1
) {

    interface Type {
        companion object {
            const val CATEGORY = 0
            const val IMAGE = 1
        }
    }

    /**
     * Two items are equal when both their image and their category are equal; type is not
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ItemPicture

        if (image == other.image && category == other.category) return true

        return false
    }

    override fun hashCode(): Int {
        // Combines the category hash, the image hash and the hash of type's string form, using the
        // usual multiplier of 31. If any of these calls throws, the error is logged and 0 is
        // returned.
        return try {
            var result = category?.hashCode() ?: 0
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + type.toString().hashCode()
            result
        } catch (e: Throwable) {
            Tools.logCrash2(
                "ItemPicture_hashCode()",
                "!!ERROR hashCode " + category + " " + image + " " + type, e
            )
            return 0
        }
    }
}
