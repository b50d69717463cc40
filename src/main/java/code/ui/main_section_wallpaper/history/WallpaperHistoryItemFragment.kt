/*
 * Shows the wallpaper history tab as a vertical list backed by an injected presenter. The
 * presenter is handed to the base class in onCreateView and attached in initViews. Loads are
 * posted to the RecyclerView and sent to presenter.loadPage, and results come back through
 * showImages, where page 1 replaces the list and other pages append to it. An endless-scroll
 * listener asks for further pages, and swipe-to-refresh resets it and reloads page 1. Item actions
 * either remove an image from history or open the detail screen with the loaded images.
 */
package code.ui.main_section_wallpaper.history

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemHistory
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.base.PresenterFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.utils.Res
import code.utils.interfaces.ITabWallpapers
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar
import com.belreren.R
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import javax.inject.Inject

@SuppressLint("ValidFragment")
class WallpaperHistoryItemFragment : BaseListFragment<ItemHistoryInfo>(), WallpaperHistoryItemContract.View, ITabWallpapers {

    @Inject
    lateinit var presenter: WallpaperHistoryItemContract.Presenter
    override val TAG: String = WallpaperHistoryItemFragment::class.java.simpleName
    private var actionListener: OnActionListener? = null
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return SmoothScrollLinearLayoutManager(activity, SmoothScrollLinearLayoutManager.VERTICAL,
                false)
    }

    override fun getWallpaperFrom() = IWallPaperItem.From.HISTORY

    override fun onTabShown() {
        // The tab can be shown before injection has assigned presenter, and the check avoids
        // touching the lateinit field too early.
        if (::presenter.isInitialized) {
            if (isListEmpty()) {
                loadPageAsync(1)
            }
            loadPageAsync(1)
        }
    }

    override fun getFragment(): PresenterFragment {
        return this
    }

    /**
     * The error appears as a snackbar with a retry button that runs callback, which is possible
     * only while the fragment's view exists.
     */
    override fun showErrorWithRetry(text: String, callback: () -> Unit): Boolean {
        if (view != null) {
            showSnack(
                    text,
                    Res.getString(R.string.btn_retry),
                    callback,
                    null,
                    0)
            return true
        }

        return false
    }

    override fun onTabHidden() {
        super<ITabWallpapers>.onTabHidden()
    }

    fun isListEmpty(): Boolean {
        // With no adapter the comparison is null == 0, so the list counts as not empty.
        return adapter?.itemCount == 0
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // presenter has to be injected by this point, because reading an unset lateinit field
        // throws.
        setPresenter(presenter)
        return root
    }

    /**
     * Action 1 removes an item from history and action 4 opens it; items that are not ItemHistory
     * are ignored.
     */
    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            // remove from history
            1 -> {
                (model as? ItemHistory)?.let{
                    it.image?.size
                    presenter.removeFromHistory(it.image)}
            }
            // open the detail screen
            4 -> {
                (model as? ItemHistory)?.let {
                    // Collects the images of all loaded rows and skips rows without a model or
                    // image, so the detail screen can page through them.
                    var images = adapter?.currentItems?.mapNotNull{it.model?.image}

                    val params = DetailImageActivity.paginate(images, it.image, presenter.getRequest())

                    // With no params from paginate, only the tapped image is opened.
                    if (params != null) {
                        DetailImageActivity.open(this, it.image, ArrayList(params.first), params.second)
                    } else {
                        DetailImageActivity.open(this, it.image)
                    }
                }
            }
        }
    }

    override fun hideLoading() {
        handler.sendEmptyMessage(0)
    }


    override fun getTitle(): String {
       return Res.getString(R.string.text_tab_history)
    }


    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    override fun onViewReady(view: android.view.View, savedInstanceState: Bundle?) {
        noDataView?.canShowLoadingView = true
        super.onViewReady(view, savedInstanceState)
        // The manager is kept because the endless-scroll listener counts positions through it.
        manager = createLayoutManager() as LinearLayoutManager
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.getColor(R.color.bg_list_wallpaper))
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            // currentPage comes from the listener, which goes up by one for each page it asks for.
            override fun onLoadMore(currentPage: Int) {
                Tools.logError(TAG, "onLoadMore")
                loadPageAsync(currentPage)
            }
        }

        swipeRefreshLayout?.setOnRefreshListener {

            // Resetting the listener restarts its page count together with the list, so scrolling
            // after a refresh asks for page 2 again; the refresh calls the presenter directly and
            // skips the loading state in loadPageNow.
            scrollListener.reset()
            presenter.loadPage(1)
        }

        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.itemAnimator =  DefaultItemAnimator()
        context?.let {
            // Adds spacing only below rows of the history item layout (view type 0), with no space
            // on the other edges.
            recyclerView?.addItemDecoration(FlexibleItemDecoration(it)
                    .addItemViewType(R.layout.view_history_item, 0)
                    .withLeftEdge(false)
                    .withTopEdge(false)
                    .withRightEdge(false)
                    .withBottomEdge(true))
        }


    }

    override fun showImages(list: List<ItemHistoryInfo>, page: Int) {
        // Page 1 replaces the whole list, and any other page adds its rows to the end; for
        // example, page 3 with 20 images adds 20 rows.
        if (page == 1) onItemsUpdated(list.toMutableList(), list.size)
        else onItemsLoaded(list.toMutableList(), list.size)
    }

    private fun loadPageAsync(page: Int) {
        // Posting defers the request to the RecyclerView's message queue, and nothing is loaded
        // when there is no recyclerView.
        recyclerView?.post { loadPageNow(page) }
    }
    private lateinit var manager: LinearLayoutManager
    override var snackbar: Snackbar? = null

    private fun loadPageNow(page: Int) {
        // The loading state is set only when the list is empty, so loading more pages does not
        // cover rows already shown.
        if (adapter?.itemCount == 0) {
            noDataView?.state = ItemListState.LOADING
        }
        presenter.loadPage(page)
    }


    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectWallpaperHistoryItemFragment(this)
    }


    companion object {
        /**
         * The listener is stored only on this instance and not in the arguments bundle, so a
         * fragment the system recreates from its arguments has no listener.
         */
        fun newInstance(listener: OnActionListener): WallpaperHistoryItemFragment {
            val args = Bundle()
            val fragment = WallpaperHistoryItemFragment()
            fragment.arguments = args
            fragment.actionListener = listener
            return fragment
        }
    }


}
