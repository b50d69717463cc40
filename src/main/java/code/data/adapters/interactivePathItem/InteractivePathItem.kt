/*
 * Holds a display name and a path for an adapter row; equality and hash use only path, so items
 * with the same path but different names count as equal.
 */
package code.data.adapters.interactivePathItem

data class InteractivePathItem(var name : String = "",
                                  val path: String = "",
                                  ) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || InteractivePathItem::class.java != other.javaClass) return false
        other as InteractivePathItem
        return path == other.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
