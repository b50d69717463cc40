/*
 * Holds one offer row's trash type, name, count, size and optional listener.
 */
package code.data.items

import code.data.TrashType

data class OfferClearTrashItem(
        val trashType: TrashType,
        val name: String,
        val countMore: Int,
        var listener: ItemListener? = null,
        val size: Long
)
