/*
 * Holds an optional lock-screen image and an optional home-screen image, shown together as one
 * list item.
 */
package code.data.adapters.wallpaper

import code.data.Image

data class ItemDouble(
    var imageLockScreen: Image? = null,
    var imageHomeScreen: Image? = null
)
