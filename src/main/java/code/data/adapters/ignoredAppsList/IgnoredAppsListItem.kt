/*
 * Data for one selectable app row: package, display name, selection flag and optional icon.
 */
package code.data.adapters.ignoredAppsList

import android.graphics.drawable.Drawable

data class IgnoredAppsListItem(
        var packageName: String? = null,
        var name: String = "",
        var selected: Boolean = false,
        var preview: Drawable?= null)
