/*
 * Shows one category's wallpapers in a three-column grid, loads them page by page through the
 * presenter, and opens the detail screen when a picture is tapped. Paging state lives in the
 * presenter's request: getRequestPage reads its page, and loadPage checks the requested page
 * against pageCount before calling the presenter. The presenter answers through showPictures,
 * showEmpty or showErrorWithRetry. Endless scrolling, pull-to-refresh and tab visibility all start
 * loads through the same private loadPage. Showing the tab loads page 1 if the list is empty, and
 * hiding it clears the presenter's images.
 */
package code.ui.main_section_wallpaper.best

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
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.belreren.R
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import javax.inject.Inject

@SuppressLint("ValidFragment")
class WallpaperBestItemFragment : BaseListFragment<ItemPictureInfo>(), WallpaperBestItemContract.View, ITabWallpapers {

    override val TAG: String = WallpaperBestItemFragment::class.java.simpleName

    companion object {
        /**
         * The category id is stored in the arguments under CATEGORY_ID, but the listener is
         * assigned straight to the field, not to the bundle.
         */
        fun newInstance(categoryId: Long = -1, listener: OnActionListener): WallpaperBestItemFragment {
            val fragment = WallpaperBestItemFragment()
            val bundle = Bundle()
            bundle.putLong("CATEGORY_ID", categoryId)
            fragment.arguments = bundle
            fragment.actionListener = listener
            return fragment
        }
    }

    // Read lazily from the arguments on first access
    private var categoryId: Long? = -1L
        get() {
            // -1 marks the value as not yet read, so when the argument is itself -1 (the
            // newInstance default), every access reads the bundle again.
            if (field == -1L) {
                field = arguments?.getLong("CATEGORY_ID") as Long
            }
            return field
        }

    override fun getCategoryId(): Long = categoryId!!

    @Inject
    lateinit var presenter: WallpaperBestItemContract.Presenter

    private lateinit var scrollListener: EndlessRecyclerOnScrollListener
    private lateinit var manager: GridLayoutManager

    /**
     * Falls back to 1 when the presenter has no request yet; onLoadMore adds 1, so after page 3
     * has loaded the next request is for page 4.
     */
    private fun getRequestPage(): Int {
        var page = 1
        Tools.logError(TAG, "getRequestPage(${presenter.getRequest()?.page}) for ${presenter.getRequest()?.type}")
        if (presenter.getRequest() != null) {
            page = presenter.getRequest()!!.page
        }
        return page
    }

    /**
     * Only dismisses the snackbar; the loading flags and adapter contents are left as they are.
     */
    private fun resetListState() {
        dismissSnack()
    }

    private var actionListener: OnActionListener? = null

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // onViewReady casts this to GridLayoutManager, so an override must return one.
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun getWallpaperFrom(): IWallPaperItem.From {
        return IWallPaperItem.From.BEST
    }

    //region ITabWallpapers
    override fun onTabShown() {
        Tools.logError(TAG, "onShow(${getWallpaperFrom()}) ")
        resetListState()
        // Avoids reloading a list that is already filled each time the tab is shown again.
        if(isListEmpty()) {
            loadPage(1)
        }
    }

    override fun onTabHidden() {
        presenter.clearImages()
        resetListState()
    }
    //endregion

    override fun getTitle(): String {
        return Res.getString(R.string.text_tab_best)
    }


    override fun getFragment(): Fragment {
        return this
    }

    override fun isListEmpty(): Boolean {
        // With no adapter, null == 0 is false, so a missing adapter counts as not empty and
        // onTabShown will not load.
        return adapter?.getItemCount() == 0
    }

    //region ItemListView
    private fun loadPage(page: Int) {
        // Posted to the recycler view, so nothing happens when it is null and the load runs only
        // once the view's queue reaches it. Nothing is requested until the presenter has a
        // request, so the first page comes from the presenter's own onCreate2 load.
        recyclerView?.post {
            run {
                val request = presenter.getRequest()
                if (request != null) {
                    Tools.logError(TAG, "${getWallpaperFrom()} page = $page")
                    Tools.logError(TAG, "${getWallpaperFrom()} pageCount = ${request.pageCount}")
                    // Pages past the end are dropped: with pageCount 5, a call for page 6 does
                    // nothing.
                    if (page <= request.pageCount) {
                        // The full-screen loading state is shown only for an empty list; later
                        // pages show only the snackbar.
                        if (adapter?.getItemCount() == 0) {
                            noDataView?.state = ItemListState.LOADING
                        }
                        Tools.logError(TAG, "loadWallpapersByPage(${getWallpaperFrom()}) page = $page")
                        setLoading(true)

                        presenter.loadPage(page = page)
                        showLoading()
                    }
                }
            }
        }
    }

    override fun showEmpty() {
        // The presenter calls this whenever its loading flag turns false, not only when a result
        // is empty.
        handler.sendEmptyMessage(0)
        resetListState()
    }

    private fun showLoading() {
        resetListState()
        showSnack(getString(R.string.loading), null, null, null, BaseTransientBottomBar.LENGTH_INDEFINITE)
    }

    override fun showErrorWithRetry(text: String, callback: () -> Unit) {
        resetListState()
        onLoadFailed(text)

        // scrollListener is lateinit and is assigned in onViewReady, so an error delivered before
        // then throws UninitializedPropertyAccessException.
        scrollListener.setLoading(false)
        // The retry callback goes to the activity-level listener, which decides when to run it.
        actionListener?.onError(text, callback)
    }

    override fun showPictures(list: ArrayList<ItemPictureInfo>, page: Int) {
        Tools.logError(TAG, "onLoadList(${getWallpaperFrom()}) page = $page \n  ids = ${list.map { item -> item.model?.image?.imageId }.joinToString()}")
        // Page 1 replaces the whole list (first load or refresh), and any later page is appended.
        if (page == 1) {
            onItemsUpdated(list, list.size)
        } else {
            onItemsLoaded(list, list.size)
        }
        // Releases the scroll listener so the next scroll to the end can trigger another page.
        scrollListener.setLoading(false)
    }
    //endregion

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectWallpaperBestItemFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }

    override fun initViews() {
        // Attaching here lets the presenter's lifecycle callbacks reach this view and build the
        // view model from this fragment.
        presenter.attachView(this)
    }

    override fun onResume() {
        resetListState()
        super.onResume()
    }

    override fun onStop() {
        Tools.logDebug(TAG, "onStop()")
        resetListState()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code -> {
                // Result code 2 from the detail screen reloads the favorites list
                if (resultCode == 2 && getWallpaperFrom() == IWallPaperItem.From.FAVORITE) {
                    loadPage(1)
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            // Action 4 is a picture tap; models that are not ItemPicture, and all other actions,
            // are ignored.
            4 -> {
                val item = model as? ItemPicture ?: return
                // Collects the images of the loaded items with the current request. When paginate
                // returns a pair, the detail screen gets that list and the pair's second value;
                // when it returns null, the detail screen opens with the tapped image alone.
                val images = DetailImageActivity.paginate(adapter?.getCurrentItems()?.mapNotNull { info -> info.model?.image }?.let { ArrayList(it) }, item.image, presenter.getRequest())
                if (images != null) {
                    DetailImageActivity.open(
                            this,
                            item.image,
                            ArrayList(images.first),
                            images.second
                    )
                } else {
                    DetailImageActivity.open(this, item.image)
                }
            }
        }

    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        noDataView?.canShowLoadingView = true
        super.onViewReady(view, savedInstanceState)
        manager = createLayoutManager() as GridLayoutManager
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.getColor(R.color.bg_list_wallpaper))

        // currentPage from the listener is ignored: the next page comes from the presenter's
        // request instead, and no load starts while one is running.
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            override fun onLoadMore(currentPage: Int) {
                if (!isLoading) {
                    loadPage(getRequestPage() + 1)
                }
            }
        }

        swipeRefreshLayout?.setOnRefreshListener {
            Tools.logError(TAG, "setOnRefreshListener")
            resetListState()
            // Resetting the scroll listener and forcing the request back to page 1 makes
            // getRequestPage return 1. showPictures then replaces the list rather than appending
            // to it.
            scrollListener.reset()
            presenter.getRequest()?.page = 1
            loadPage(getRequestPage())
        }

        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        // activity!! requires the fragment to be attached when the view is set up.
        recyclerView?.addItemDecoration(FlexibleItemDecoration(activity!!)
                .addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
                .withLeftEdge(true)
                .withTopEdge(false)
                .withRightEdge(true)
                .withBottomEdge(true)
        )
    }

}
