/*
 * Lists three item kinds, each paired with a fixed integer code.
 */
package code.data.items

enum class ItemType(val code: Int) {
    INTERIOR(0),
    EXPANDABLE(1),
    EXPANDABLE_BOTTOM(2)
}
