/*
 * Shows random wallpapers in a three-column grid that pages as the user scrolls. Loads go through
 * scheduleLoad, which asks the presenter for a page only when a request exists and the page is
 * within its pageCount. Results come back through onListLoaded: page 1 replaces the list and later
 * pages append. The endless-scroll listener asks for the presenter's current page plus one, and
 * swipe-to-refresh resets the page to 1 first. Errors reach the action listener passed to
 * newInstance, together with the presenter's retry callback.
 */
package code.ui.main_section_wallpaper.random

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.data.Image
import code.data.adapters.wallpaper.IWallPaperItem
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.utils.Res
import code.utils.consts.ActivityRequestCode
import code.utils.interfaces.ITabWallpapers
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar
import com.belreren.R
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import javax.inject.Inject

@SuppressLint("ValidFragment")
/**
 * Wallpaper tab that shows random pictures.
 */
class WallpaperRandomItemFragment : BaseListFragment<ItemPictureInfo>(), ITabWallpapers, WallpaperRandomItemContract.View {
    override val fragment: Fragment get() = this

    @Inject
    lateinit var presenter: WallpaperRandomItemContract.Presenter

    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private lateinit var manager: GridLayoutManager

    private var actionListener: OnActionListener? = null

    /**
     * The value -1 means the argument has not been read yet, so the first access loads CATEGORY_ID
     * from the arguments and keeps it; a stored -1 is read again on every access.
     */
    private var storedCategoryId: Long? = -1
        get() {
            if (field == -1L) field = arguments?.getLong("CATEGORY_ID") as Long
            return field
        }

    /**
     * Page of the presenter's current request, or 1 before any request exists; onLoadMore adds one
     * to it.
     */
    private val requestPage: Int
        get() {
            Tools.logError(TAG, "getRequestPage(${presenter.request?.page}) for ${presenter.request?.type}")
            return presenter.request?.page ?: 1
        }


    companion object {
        /**
         * The category goes into the arguments bundle, while the listener is set directly on the
         * new instance.
         */
        fun newInstance(categoryId: Long = -1L, listener: OnActionListener): WallpaperRandomItemFragment {
            val args = Bundle()
            args.putLong("CATEGORY_ID", categoryId)
            return WallpaperRandomItemFragment().apply {
                arguments = args
                this.actionListener = listener
            }
        }
    }

    override val TAG: String = this::class.java.simpleName

    /**
     * onViewReady casts this manager to GridLayoutManager, so it must remain a grid manager, here
     * with 3 columns.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager = SmoothScrollGridLayoutManager(activity, 3)

    override fun getTitle(): String = Res.getString(R.string.text_tab_random)

    override fun getWallpaperFrom(): IWallPaperItem.From = IWallPaperItem.From.RANDOM


    /**
     * True only when an adapter exists and holds no items; with no adapter it is false, so
     * onTabShown does not load.
     */
    override val isListEmpty: Boolean get() = adapter?.itemCount == 0

    private fun hideSnack() {
        dismissSnack()
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectWallpaperRandomItemFragment(this)
    }

    /**
     * Posts loading of the given page to the list view.
     * @param page the page number to load.
     */
    private fun scheduleLoad(page: Int) {
        // Posting defers the load until the list view runs the message, and nothing happens when
        // the list view is null.
        recyclerView?.post {
            // Without a presenter request, no page is loaded; with pageCount 3, a request for page
            // 4 stops at the next check.
            val request = presenter.request ?: return@post
            Tools.logError(TAG, "${getWallpaperFrom()} page = $page")
            Tools.logError(TAG, "${getWallpaperFrom()} pageCount = ${request.pageCount}")
            if (page > request.pageCount) return@post
            // The full loading view replaces the list only when it is empty, so later pages keep
            // the items visible.
            if (adapter?.itemCount == 0) noDataView?.state = ItemListState.LOADING
            Tools.logError(TAG, "loadWallpapersByPage(${getWallpaperFrom()}) page = $page")
            // Marks the fragment as loading, which onLoadMore checks before asking for another
            // page.
            setLoading(true)
            presenter.loadPage(page)
            showLoadingSnack()
        }
    }


    private fun showLoadingSnack() {
        hideSnack()
        showSnack(getString(R.string.loading), null, null, null, Snackbar.LENGTH_INDEFINITE)
    }

    override fun onTabShown() {
        Tools.logError(TAG, "onShow(${getWallpaperFrom()}) ")
        hideSnack()
        // Showing the tab loads page 1 only when nothing is shown yet; a filled list is kept as it
        // is.
        if (isListEmpty) scheduleLoad(1)
    }

    override fun showEmptyState() {
        handler.sendEmptyMessage(0)
        hideSnack()
    }

    override fun showErrorWithRetry(error: String, callback: () -> Unit) {
        hideSnack()
        onLoadFailed(error)
        // Clears the scroll listener's loading flag so later scrolling can trigger another load
        // after the failure.
        scrollListener.setLoading(false)
        actionListener?.onError(error, callback)
    }

    override val categoryId get() = storedCategoryId!!

    override fun onTabHidden() {
        // Hiding the tab clears the presenter's view model state and dismisses any loading
        // snackbar.
        presenter.reload()
        hideSnack()
    }

    override fun onListLoaded(items: ArrayList<ItemPictureInfo>, page: Int) {
        Tools.logError(TAG, "onLoadList(${getWallpaperFrom()}) page = $page \n  ids = ${items.map { it.model?.image?.imageId }.joinToString()}")
        // Page 1 comes from a refresh or the first load and replaces the list; any other page,
        // such as 2 from scrolling, is appended.
        if (page == 1) {
            onItemsUpdated(items, items.size)
        } else {
            onItemsLoaded(items, items.size)
        }
        // Lets the scroll listener detect the end of the list again for the next page.
        scrollListener.setLoading(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code) {
            if (resultCode == 2) {
                if (getWallpaperFrom() == IWallPaperItem.From.FAVORITE) scheduleLoad(1)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Gives the base class the presenter once the view exists.
        setPresenter(presenter)
        return view
    }

    override fun onModelAction(action: Int, model: Any?) {
        // Only action code 4 is handled, and only for picture items; every other action is
        // ignored.
        if (action != 4) return
        when (model) {
            is ItemPicture -> {
                // Images of all current adapter items, skipping items that have no model or image.
                val images: ArrayList<Image>? = adapter?.currentItems?.mapNotNull { it.model?.image }?.toCollection(ArrayList())
                // When paginate gives no result, the detail screen opens with the tapped image
                // alone and no list.
                val (images2, request) = DetailImageActivity.paginate(images, model?.image, presenter.request)
                        ?: run {
                            DetailImageActivity.open(this, model.image)
                            return
                        }
                DetailImageActivity.open(this, model.image, ArrayList(images2), request)
            }
        }
    }

    override fun onResume() {
        hideSnack()
        super.onResume()
    }

    override fun onStop() {
        Tools.logInfo(TAG, "onStop()")
        hideSnack()
        super.onStop()
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        noDataView?.canShowLoadingView = true
        super.onViewReady(view, savedInstanceState)
        manager = createLayoutManager() as GridLayoutManager
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.getColor(R.color.bg_list_wallpaper))

        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            override fun onLoadMore(currentPage: Int) {
                // Scroll-triggered loads are skipped while one is running; with request page 2 the
                // next call is scheduleLoad(3).
                if (!this@WallpaperRandomItemFragment.isLoading) scheduleLoad(requestPage + 1)
            }
        }

        swipeRefreshLayout?.setOnRefreshListener {
            Tools.logError(TAG, "setOnRefreshListener")
            hideSnack()
            // The listener is reset and the request page set to 1, so requestPage then reads 1;
            // with no request the posted load returns without loading.
            scrollListener.reset()
            presenter.request?.page = 1
            scheduleLoad(requestPage)
        }
        recyclerView?.addOnScrollListener(scrollListener)

        recyclerView?.itemAnimator = DefaultItemAnimator()

        // Applies spacing to picture items on the left, right and bottom edges but not the top.
        recyclerView?.addItemDecoration(FlexibleItemDecoration(activity!!).apply {
            addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
            withLeftEdge(true); withTopEdge(false); withRightEdge(true); withBottomEdge(true)
        })
    }
}
