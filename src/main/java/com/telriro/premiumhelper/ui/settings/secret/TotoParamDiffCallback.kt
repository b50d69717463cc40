/*
 * Tells DiffUtil how to match Key and Value rows between two config lists and when a matched row
 * needs redrawing.
 */
package com.telriro.premiumhelper.ui.settings.secret

import androidx.recyclerview.widget.DiffUtil

internal class TotoParamDiffCallback : DiffUtil.ItemCallback<ConfigListItem>() {

    /**
     * Keys match by name and Values match by value string. A Key and a Value never match each
     * other.
     */
    override fun areItemsTheSame(oldItem: ConfigListItem, newItem: ConfigListItem): Boolean {
        return when {
            oldItem is ConfigListItem.Key && newItem is ConfigListItem.Key -> oldItem.name == newItem.name
            oldItem is ConfigListItem.Value && newItem is ConfigListItem.Value -> oldItem.value == newItem.value
            else -> false
        }
    }

    /**
     * Matched Keys always count as unchanged, since the name was already compared. Matched Values
     * are compared only by weight, and isSelected is not compared.
     */
    override fun areContentsTheSame(oldItem: ConfigListItem, newItem: ConfigListItem): Boolean {
        return when {
            oldItem is ConfigListItem.Key && newItem is ConfigListItem.Key -> true
            oldItem is ConfigListItem.Value && newItem is ConfigListItem.Value -> oldItem.weight == newItem.weight
            else -> false
        }
    }
}
