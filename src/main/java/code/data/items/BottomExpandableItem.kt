/*
 * Footer row item that forwards redraw requests to whatever view is listening.
 */
package code.data.items

/** Closing row under a group of the list; holds no apps, so selections skip it */
data class BottomExpandableItem(
        override val type: ItemType = ItemType.EXPANDABLE_BOTTOM,
        override var expanded: Boolean = false,
        override var selected: Boolean = false,
        override val level: Int = 0,
        override val isAdvancedList: Boolean = false,
        var listener: ItemListener? = null
) : ITrashItem {

    /**
     * Does nothing until a view has set the listener.
     */
    override fun updateView() {
        listener?.onUpdateView()
    }
}
