/*
 * Holds the optional image shown as one entry in the history list.
 */
package code.data.adapters.wallpaper

import code.data.Image

data class ItemHistory(val image: Image? = null)
