/*
 * Reports title changes and menu item selections by id to an implementer.
 */
package code.utils.interfaces

interface ISelectedMenu {
    fun onTitleChanged(title: String)
    fun onMenuSelected(menuId: Int)

}
