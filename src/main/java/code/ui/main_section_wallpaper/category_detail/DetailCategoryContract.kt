/*
 * Groups the view and presenter types of the wallpaper category detail screen, so its code refers
 * to DetailCategoryContract.View and DetailCategoryContract.Presenter.
 */
package code.ui.main_section_wallpaper.category_detail

import code.ui.base.BaseContract

interface DetailCategoryContract {
    /**
     * Declares no members of its own beyond BaseContract.View.
     */
    interface View : BaseContract.View

    /**
     * Adds nothing to the base presenter; the type argument binds it to this screen's view contract.
     */
    interface Presenter : BaseContract.Presenter<View>
}
