/*
 * Presenter for the category detail screen. Its only state is a CompositeDisposable of
 * subscriptions, which is emptied in onStop.
 */
package code.ui.main_section_wallpaper.category_detail

import code.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable

class DetailCategoryPresenter : BasePresenter<DetailCategoryContract.View>(), DetailCategoryContract.Presenter {

    override val TAG: String = DetailCategoryPresenter::class.java.simpleName

    /**
     * clear() leaves the container usable, so subscriptions added after a restart are still
     * tracked.
     */
    private var disposables = CompositeDisposable()

    /**
     * The disposables are cleared before the base stop logic runs.
     */
    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

}
