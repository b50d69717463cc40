/*
 * Carries a row's text, trash type and loading flag, which starts true.
 */
package code.data.adapters.itemState

import code.data.TrashType

data class ItemState(
    var isLoading: Boolean = true,
    val text: String = "",
    val type: TrashType.Type
)
