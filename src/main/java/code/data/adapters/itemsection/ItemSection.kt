/*
 * Plain data for one selectable section row: label, type and checked state.
 */
package code.data.adapters.itemsection

data class ItemSection(
        val text: String = "",
        val type: Int = 0,
        var checked: Boolean = false)
