/*
 * A tab view that also reports which wallpaper source it shows.
 */
package code.utils.interfaces

import code.data.adapters.wallpaper.IWallPaperItem

interface ITabWallpapers : ITabView {
    fun getWallpaperFrom(): IWallPaperItem.From
}
