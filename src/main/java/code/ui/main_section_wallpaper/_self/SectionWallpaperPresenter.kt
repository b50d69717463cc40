/*
 * Forwards the fragment's tutorial requests to the injected tutorial implementation together with
 * the view's tutorial owner, which is null when no view is attached. On creation it gets an
 * activity-scoped category view model from the injected factory and starts its first load; later
 * category pages go to that view model's server loader.
 */
package code.ui.main_section_wallpaper._self

import androidx.lifecycle.ViewModelProvider
import code.data.database.category.ImageCategoryViewModel
import code.ui.base.BasePresenter
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SectionWallpaperPresenter : BasePresenter<SectionWallpaperContract.View>(), SectionWallpaperContract.Presenter {

    /**
     * Constants
     */
    override val TAG: String = javaClass.simpleName

    private var disposables = CompositeDisposable()


    /**
     * Variables
     * 1) Business logic - Presenter
     * 2) Non UI
     */
    @Inject
    lateinit var tutorial: TutorialWallpaperMainContract.TutorialImpl

    /**
     * Set only in onCreate2 when the view has a context; until then loadCategoriesPage throws,
     * because reading an unset lateinit fails.
     */
    private lateinit var viewModelImageCategory: ImageCategoryViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    /**
     * Functions
     * 1) Override from parent
     * 2) Public functions
     */
    override fun showHistoryTutorial() = tutorial.showHistoryTutorial(view?.tutorialOwner)

    override fun showCategoryTutorial() = tutorial.showCategoriesTutorial(view?.tutorialOwner)

    override fun showFavoriteTutorial() = tutorial.showFavoriteTutorial(view?.tutorialOwner)

    /**
     * The main tutorial is the search tutorial, anchored on the view's searchButton.
     */
    override fun showMainTutorial() = tutorial.showSearchTutorial(view?.tutorialOwner)

    override fun onCreate2() {
        super.onCreate2()

        view?.getContext()?.let {
            viewModelImageCategory = ViewModelProvider(it, viewModelFactory)[ImageCategoryViewModel::class.java]
            viewModelImageCategory.loadImageCategories()
        }

    }

    override fun loadCategoriesPage(page: Int) = viewModelImageCategory.loadImageCategoriesFromServer(page)

}
