/*
 * Shared contract that lets one adapter handle headers and entries: type, nesting level, and open
 * and selected state.
 */
package code.data.items

/** A row of the trash, process and cooling lists: a group header or one of its entries */
interface ITrashItem {
    val type: ItemType
    var expanded: Boolean
    var selected: Boolean
    val level: Int
    val isAdvancedList: Boolean

    /** Redraws the row bound to this item, if any */
    fun updateView()
}
