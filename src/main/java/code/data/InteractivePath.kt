package code.data

import code.data.adapters.interactivePathItem.InteractivePathItem

/** Path shown as a row of folders, root first; each item opens its folder */
data class InteractivePath(val pathItems: List<InteractivePathItem> = listOf())
