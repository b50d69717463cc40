package code.ui.main_section_wallpaper.category_detail

import code.ui.base.BaseContract
import code.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable

class DetailCategoryPresenter : BasePresenter<Any>(), BaseContract.Presenter {

    override val TAG: String = DetailCategoryPresenter::class.java.simpleName

    private var disposables = CompositeDisposable()

    /**
     * The disposables are passed to d() before the base stop logic runs.
     */
    override fun onStop() {
        disposables.d()
        super.onStop()
    }

}
