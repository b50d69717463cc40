/*
 * Shows image categories in a three-column grid and opens a category's detail screen when its tile
 * reports action 4. Each page request goes through loadPage to the CategoriesLoader given in
 * newInstance, whether it comes from scrolling near the end, pull-to-refresh or an error retry.
 * The presenter sends results back through showPictures. The presenter is attached in initViews
 * and handed to the base class in onCreateView. On destroy, the presenter's observers are removed
 * using the hosting activity. The loader and listener are kept only in fields, not in the
 * arguments bundle, so the fragment must be built through newInstance.
 */
package code.ui.main_section_wallpaper.category

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main.MainActivity
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import javax.inject.Inject

@SuppressLint("ValidFragment")
class WallpaperCategoryItemFragment : BaseListFragment<ItemPictureInfo>(),
        WallpaperCategoryItemContract.View, ITabWallpapers {

    @Inject
    lateinit var presenter: WallpaperCategoryItemContract.Presenter

    private var actionListener: OnActionListener? = null
    /**
     * Receives every page request; while null, loadPage does nothing because of the safe call.
     */
    private var categoriesLoader: CategoriesLoader? = null

    /**
     * Created in onViewReady; pull-to-refresh resets it before reloading.
     */
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private lateinit var manager: SmoothScrollGridLayoutManager
    override val TAG: String = WallpaperCategoryItemFragment::class.java.simpleName
    override fun getWallpaperFrom(): IWallPaperItem.From = IWallPaperItem.From.CATEGORY

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectWallpaperCategoryItemFragment(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun showPictures(list: List<ItemPictureInfo>) {
        // Copies the list into a mutable list for the base class and passes its size as the item
        // count.
        onItemsUpdated(list.toMutableList(), list.size)
    }

    /**
     * Three columns per row.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager = SmoothScrollGridLayoutManager(activity, 3)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return v
    }

    override fun onModelAction(action: Int, model: Any?) {
        when(action) {
            // Only an ItemPicture with type 0, the type the presenter gives category tiles, opens
            // the detail screen; other actions and models are ignored.
            4 -> {
                val picture = if (model is ItemPicture) model else null
                if (picture != null && picture.type == 0) {
                    // A category id of -1 is skipped.
                    if (picture.category?.categoryId != -1L) {
                        DetailCategoryActivity.open(this, picture.category!!.categoryId, picture.category!!.name)
                    }
                }
            }
        }
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        noDataView?.canShowLoadingView = true
        super.onViewReady(view, savedInstanceState)

        // The cast holds because createLayoutManager always returns a
        // SmoothScrollGridLayoutManager, and the endless-scroll listener needs this same instance.
        manager = createLayoutManager() as SmoothScrollGridLayoutManager
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.getColor(R.color.bg_list_wallpaper))

        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            // The listener computes the page number, and it is forwarded unchanged to the loader.
            override fun onLoadMore(currentPage: Int) {
                Tools.logError(TAG, "onLoadMore")
                loadPage(currentPage)
            }
        }

        swipeRefreshLayout?.setOnRefreshListener {
            Tools.logError(TAG, "setOnRefreshListener")
            // Resets the listener's paging so it starts again along with the reload of page 1.
            scrollListener.reset()
            loadPage(1)
        }

        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        // Requires the host activity to be a MainActivity, or the cast throws; offsets apply only
        // to picture item views and only on the bottom edge.
        recyclerView?.addItemDecoration(FlexibleItemDecoration(activity as MainActivity)
                .addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
                .withLeftEdge(false)
                .withTopEdge(false)
                .withRightEdge(false)
                .withBottomEdge(true))
    }

    override fun loadPage(page: Int) {
        categoriesLoader?.loadCategoryPage(page)
    }

    override fun showErrorWithRetry(text: String, retryListener: () -> Unit): Boolean {
        // A snack needs a view, so before the view exists or after it is gone nothing is shown.
        return if (view != null) {
            showSnack(text, Res.getString(R.string.btn_retry), retryListener, null, 0)
            true
        } else
            false
    }

    override fun getTitle(): String {
        return Res.getString(R.string.text_tab_category)
    }

    override fun onTabShown() {
    }

    override fun onTabHidden() {
        super.onTabHidden()
    }

    override fun getFragmentActivity(): FragmentActivity? = activity

    override fun onDestroy() {
        try {
            // Injection may not have run, so the presenter is checked first; any throwable is
            // swallowed so super.onDestroy always runs.
            if (::presenter.isInitialized) {
                presenter.removeObservers(activity)
            }
        } catch (t: Throwable) {
        }
        super.onDestroy()
    }

    companion object {
        /**
         * The only place where the listener and loader are set.
         */
        fun newInstance(listener: OnActionListener,
                        categoriesLoader: CategoriesLoader): WallpaperCategoryItemFragment {
            val fragment = WallpaperCategoryItemFragment()
            fragment.arguments = Bundle()
            fragment.actionListener = listener
            fragment.categoriesLoader = categoriesLoader
            return fragment
        }
    }
}
