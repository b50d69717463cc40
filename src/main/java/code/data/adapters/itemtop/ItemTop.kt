/*
 * Plain data for a top-list row: an optional drawable icon, a label and a counter.
 */
package code.data.adapters.itemtop

import androidx.annotation.DrawableRes

data class ItemTop(
        @DrawableRes
        val icon: Int? = null,
        val text: String = "",
        // -1 hides the counter
        var count: Int = -1)
