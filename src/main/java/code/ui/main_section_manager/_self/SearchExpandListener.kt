/*
 * Lets a search menu item expand and collapse freely, since both callbacks return true and neither
 * action is blocked.
 */
package code.ui.main_section_manager._self

import android.view.MenuItem

import androidx.core.view.MenuItemCompat

class SearchExpandListener : MenuItemCompat.OnActionExpandListener {
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }

}
