/*
 * Shows one tab of wallpapers in a three-column grid and pages through them with endless scrolling
 * and pull-to-refresh. Each page load is posted to the RecyclerView and, when the presenter's
 * request allows it, goes through the presenter's loadPage. Results come back in onListLoaded,
 * where page 1 replaces the list and later pages append. The presenter's request is the shared
 * state for the current page and page count. The refresh listener resets it to page 1, and the
 * scroll listener asks for the page after the request's current one. A loading snackbar stays up
 * until the next dismissSnack call.
 */
package code.ui.main_section_wallpaper.new_wallpapers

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
class WallpaperNewItemFragment : BaseListFragment<ItemPictureInfo>(), WallpaperNewItemContract.View, ITabWallpapers {

    @Inject
    lateinit var presenter: WallpaperNewItemContract.Presenter
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    private lateinit var manager: GridLayoutManager

    private var actionListener: OnActionListener? = null

    private val tag = WallpaperNewItemFragment::class.java.simpleName
    /**
     * -1 means the arguments have not been read yet.
     */
    private var categoryId: Long? = -1

    /**
     * The first call reads CATEGORY_ID from the arguments and caches it; later calls return the
     * cached value.
     */
    private fun loadCategoryId(): Long? {
        if (categoryId == -1L) {
            categoryId = arguments?.getLong("CATEGORY_ID") as Long
        }
        return categoryId
    }

    /**
     * Falls back to 1 when the presenter has no request yet.
     */
    private fun getRequestPage(): Int {
        Tools.logError(TAG, "getRequestPage(${presenter.getRequest()?.page}) for ${presenter.getRequest()?.type}")
        return presenter.getRequest()?.page ?: 1
    }

    private fun hideLoading5() {
        dismissSnack()
    }

    private fun loadPage(page: Int){
        // Posting defers the load to the RecyclerView's message queue; nothing is posted while the
        // RecyclerView is null.
        recyclerView?.post { loadPageAsync(this, page) }
    }


    private fun showLoadingMessage() {
        // The current snackbar is dismissed first, so at most one loading snackbar is shown, with
        // indefinite length.
        hideLoading5()
        val loadingMessage = getString(R.string.loading)
        showSnackbar(loadingMessage, null, null, null, Snackbar.LENGTH_INDEFINITE)
    }

    override var snackbar: Snackbar? = null

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Three columns; onViewReady casts this result to GridLayoutManager.
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun getWallpaperFrom(): IWallPaperItem.From {
        return IWallPaperItem.From.NEW
    }

    override fun onTabShown() {
        Tools.logError(TAG, "onShow(${getWallpaperFrom()}) ")
        hideLoading5()
        // Only an empty list triggers a load when the tab appears, so switching back to a filled
        // tab keeps its items.
        if (isListEmpty()) {
            loadPage(1)
        }
    }

    override fun showEmptyState() {
        handler.sendEmptyMessage(0)
        hideLoading5()
    }

    override fun showErrorWithRetry(message: String, callback: () -> Unit) {
        hideLoading5()
        onLoadFailed(message)
        // Resets the scroll listener's loading flag so scrolling can request a page again after a
        // failure.
        scrollListener.setLoading(false)
        actionListener?.onError(message, callback)
    }

    override fun getFragment(): Fragment? {
        return this
    }

    companion object {
        /**
         * The listener is stored only in the field, while the category id goes into the arguments
         * bundle.
         */
        fun newInstance(categoryId: Long = -1L, listener: OnActionListener): WallpaperNewItemFragment {
            val fragment = WallpaperNewItemFragment()
            val bundle = Bundle()
            bundle.putLong("CATEGORY_ID", categoryId)
            fragment.arguments = bundle
            fragment.actionListener = listener
            return fragment
        }

        private fun onRefresh(fragment: WallpaperNewItemFragment) {
            Tools.logError(fragment.TAG, "setOnRefreshListener")
            fragment.hideLoading5()
            // The request page is forced to 1 before reading it, so the refresh always reloads
            // page 1, and that result replaces the list in onListLoaded.
            fragment.scrollListener.reset()
            fragment.presenter.getRequest()?.page = 1
            fragment.loadPage(fragment.getRequestPage())
        }

        /**
         * Nothing happens without a request or past the last page: with pageCount 5, page 6 is
         * dropped. setLoading(true) runs before presenter.loadPage so onLoadMore's isLoading check
         * blocks a second request for the same page.
         */
        private fun loadPageAsync(fragment: WallpaperNewItemFragment, page: Int) {
            fragment.presenter.getRequest()?.let {
                Tools.logError(fragment.TAG, "${fragment.getWallpaperFrom()} page = $page")
                Tools.logError(fragment.TAG, "${fragment.getWallpaperFrom()} pageCount = ${it.pageCount}")
                if (page <= it.pageCount) {
                    if (fragment.isListEmpty()) {
                        fragment.noDataView?.state = ItemListState.LOADING
                    }
                    Tools.logError(fragment.TAG, "loadWallpapersByPage(${fragment.getWallpaperFrom()}) page = $page")
                    fragment.setLoading(true)
                    fragment.presenter.loadPage(page)
                    fragment.showLoadingMessage()
                }
            }
        }

    }


    override fun onTabHidden() {
        // Hiding the tab asks the presenter to reload.
        presenter.reload()
        hideLoading5()
    }

    override fun onListLoaded(images: ArrayList<ItemPictureInfo>, pageNum: Int) {
        Tools.logError(TAG, "onLoadList(${getWallpaperFrom()}) page = $pageNum \n  ids = ${images.map { it.model?.image?.imageId }.joinToString()}")
        // Page 1 replaces the adapter contents; any other page is appended.
        if (pageNum == 1) {
            onItemsUpdated(images, images.size)
        } else {
            onItemsLoaded(images, images.size)
        }
        // Clears the scroll listener's loading flag so the next scroll to the end can load more.
        scrollListener.setLoading(false)
    }

    /**
     * Non-null assertion on the cached id.
     */
    override fun getCategoryId(): Long = loadCategoryId()!!

    override fun isListEmpty(): Boolean {
        // With no adapter the comparison is against null, so this returns false and onTabShown
        // does not load.
        return adapter?.itemCount == 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from the detail screen are handled here and not passed to super; a reload of
        // page 1 happens only for resultCode 2 on the FAVORITE source.
        if (requestCode == ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code) {
            if (resultCode == 2 && getWallpaperFrom() == IWallPaperItem.From.FAVORITE) {
                loadPage(1)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The presenter is handed over after the base class has built the view.
        setPresenter(presenter)
        return view
    }

    override fun onModelAction(actionId: Int, item: Any?) {
        when (actionId){
            // Action id 4 opens the detail screen. With a pair from paginate, it passes that list
            // and the pair's second value; otherwise only the tapped image is passed.
            4 -> {
                val picture = item as? ItemPicture
                if (picture != null) {
                    // Collects the non-null images of every item in the adapter, in adapter order.
                    val list = adapter?.getCurrentItems()?.mapNotNullTo(ArrayList<Image>()) { it.model?.image }
                    // Detail screen receives the prepared list and request when available
                    val pair = DetailImageActivity.paginate(list, picture.image, presenter.getRequest())
                    if (pair != null) {
                        DetailImageActivity.open(this, picture.image, ArrayList(pair.first), pair.second)
                        return
                    }
                    DetailImageActivity.open(this, picture.image)
                }
            }
        }
    }

    override fun onResume() {
        hideLoading5()
        super.onResume()
    }

    override fun getTitle(): String {
        return Res.statics.getString(R.string.text_tab_new)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun onStop() {
        Tools.logDebug(TAG, "onStop()")
        hideLoading5()
        super.onStop()
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectWallpaperNewItemFragment(this)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewReady so the base setup sees that the loading view is allowed.
        noDataView?.canShowLoadingView = true
        super.onViewReady(view, savedInstanceState)
        manager = createLayoutManager() as GridLayoutManager
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.statics.getColor(R.color.bg_list_wallpaper))
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
                // Ignores the listener's own page number and loads the request page plus one:
                // request page 2 loads page 3.
                override fun onLoadMore(currentPage: Int) {
                    if (!this@WallpaperNewItemFragment.isLoading) {
                        this@WallpaperNewItemFragment.loadPage(this@WallpaperNewItemFragment.getRequestPage() + 1)
                    }
                }
            }
        swipeRefreshLayout?.setOnRefreshListener {
            onRefresh(this)
        }
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        // Adds spacing around picture items on the left, right and bottom edges but not the top;
        // activity!! throws if the fragment is detached.
        recyclerView?.addItemDecoration(FlexibleItemDecoration(activity!!).addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset)).withLeftEdge(true).withTopEdge(false).withRightEdge(true).withBottomEdge(true))
    }

}
