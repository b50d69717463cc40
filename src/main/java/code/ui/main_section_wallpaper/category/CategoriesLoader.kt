/*
 * Lets the category fragment ask its owner to load a numbered page of categories.
 */
package code.ui.main_section_wallpaper.category

interface CategoriesLoader {

    fun loadCategoryPage(page: Int)
}
