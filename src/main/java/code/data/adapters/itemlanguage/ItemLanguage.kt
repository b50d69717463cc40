/*
 * Describes one language choice; checked is mutable and defaults to false.
 */
package code.data.adapters.itemlanguage

import java.util.Locale

data class ItemLanguage(
    val id: Int,
    val title: String,
    val subTitle: String,
    val locale: Locale,
    var checked: Boolean = false
)
