/*
 * Callback for redraws and for animating a group open or closed.
 */
package code.data.items

/** The view bound to an ExpandableItem (or an offer row) */
interface ItemListener {
    fun onUpdateView()
    fun animateExpand(expanded: Boolean)
}
