/*
 * Searches wallpapers by free text or by a tag and shows the results in a three-column grid that
 * loads more pages as you scroll. Every load goes through requestPage, which posts loadPageNow to
 * the list. loadPageNow then asks the presenter for images using the shared currentTag and
 * searchQuery. The presenter answers through showWallpapers: page 1 replaces the list and later
 * pages are appended. A tag passed to open is restored at the end of initScreen and becomes the
 * adapter's filter, which onPrepareOptionsMenu reads back into the search field.
 */
package code.ui.main_section_wallpaper.wallpaper_search

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.data.ImageTag
import code.data.adapters.wallpaper.ItemPictureInfo
import code.di.PresenterComponent
import code.ui.base.BaseSearchableListActivity
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.widget.EndlessRecyclerOnScrollListener
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import com.google.android.material.snackbar.Snackbar
import com.belreren.R
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import javax.inject.Inject

class SearchWallpaperActivity : BaseSearchableListActivity<ItemPictureInfo>(), SearchWallpaperContract.View {

    /**
     * The retry callback goes to the snackbar's retry button. showError also clears the scroll
     * listener's loading flag so that scrolling can request pages again.
     */
    override fun setRetryCallback(callback: () -> Unit) {
        showError(getString(R.string.message_error_empty_fail), callback)
    }

    /**
     * Uses scrollListener, so it throws if called before initScreen has created it. Always returns
     * true.
     */
    private fun showError(textContent: String, callback: () -> Unit): Boolean {
        Tools.Static.logDebug(TAG, "showError()")
        showError2(textContent)
        scrollListener.setLoading(false)
        showSnackbar(textContent, Res.statics.getString(R.string.btn_retry), callback, null, 0)
        return true
    }

    companion object {

        private val requestCode = ActivityRequestCode.SEARCH_WALLPAPER_ACTIVITY.code

        val code: Int
            get() = requestCode

        /**
         * The tag travels under the "SEARCH_TAG" extra, which is the key that searchTagFromIntent
         * reads back.
         */
        fun open(objContext: Any, tag: ImageTag? = null) {
            Tools.Static.logDebug(SearchWallpaperActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.statics.getAppContext(), SearchWallpaperActivity::class.java)
                    .putExtra("SEARCH_TAG", tag)
            Tools.Static.startActivityForResultSafe(objContext, intent, code)
        }
    }

    @Inject
    lateinit var presenter: SearchWallpaperPresenter

    private var searchTag: ImageTag? = null


    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    private lateinit var manager: GridLayoutManager

    private var currentTag: ImageTag? = null
    private var searchQuery: String? = null

    // выбранный тэг при открытии
    private val searchTagFromIntent: ImageTag?
        get() {
            if (searchTag == null) {
                searchTag = intent?.extras?.getParcelable("SEARCH_TAG")
            }
            return searchTag
        }

    override val layoutId: Int get() = R.layout.activity_search_wallpapers

    override fun getActivity(): FragmentActivity = this

    private val toolbarHolder: Toolbar by bindView(R.id.toolbar)

    private fun getToolbar(): Toolbar = toolbarHolder

    private fun cancelRequests() {
        dismissSnack()
    }

    /**
     * Clearing the listener's loading flag lets onLoadMore fetch the next page again.
     */
    override fun showWallpapers(items: ArrayList<ItemPictureInfo>, page: Int) {
        if (page == 1) {
            showItems(items, items.size)
        } else {
            onMoreItemsLoaded(items, items.size)
        }
        scrollListener.setLoading(false)
    }

    override val TAG: String
        get() = tag

    override fun hideLoading() {
        // cancelRequests also dismisses the indefinite search hint that loadPageNow shows.
        getHandler().sendEmptyMessage(0)
        cancelRequests()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.Static.logDebug(TAG, "onCreateOptionsMenu()")
        super.onCreateOptionsMenu(menu)
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_filter, menu)
        initSearchView(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            getSearchView()?.clearFocus()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Without a tag, the search field is expanded, filled with the adapter's text filter and
        // focused for typing. With a tag, the field collapses to its icon if the adapter has no
        // filter; otherwise it shows the filter text without focus.
        if (currentTag == null) { // расскрываем
            menu.findItem(R.id.action_search).expandActionView()
            getSearchView()?.setQuery(getAdapter()?.getFilter(String::class.java), false)
            getSearchView()?.requestFocus()
        } else if (getSearchView() != null) {
            getAdapter()?.let {
                if (!it.hasFilter()) {
                    Tools.Static.logError(TAG, "onPrepareOptionsMenu Clearing SearchView!")
                    getSearchView()!!.isIconified = true
                } else {
                    menu.findItem(R.id.action_search).expandActionView()
                    getSearchView()!!.setQuery(it.getFilter(String::class.java), false)
                    getSearchView()!!.clearFocus()
                }
            }
        }
        val menuItemSearch = menu.findItem(R.id.action_search)
        menuItemSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Collapsing the search field closes the screen. Returning false keeps the field from
            // collapsing while the activity finishes.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                getSearchView()?.clearFocus()
                finish()
                return false
            }
        })
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onStop() {
        Tools.Static.logDebug(TAG, "onStop()")
        cancelRequests()
        super.onStop()
    }


    override fun onQueryTextSubmit(query: String): Boolean {
        // Example: the screen was opened with tag "cats". Submitting "cats" keeps the tag search,
        // while submitting "dogs" clears currentTag and searches the text "dogs". Either way the
        // list reloads from page 1.
        if (query != currentTag?.name) { // если выбрали пункт из списка тэг уже выбран, не надо применять поиск
            applySearchQuery(query)
        }
        getSearchView()?.clearFocus()
        requestPage(1)
        return super.onQueryTextSubmit(query)
    }

    private fun applySearchQuery(query: String) {
        currentTag = null
        searchQuery = query
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectSearchWallpaperActivity(this)
    }

    override fun onItemClick(view: View, position: Int): Boolean {
        // Any exception makes the click return false. The method returns true only when the
        // adapter, the item and its model are all present.
        return runCatching {
            val adapter = getAdapter()
            val item = adapter?.getItem(position)
            val curItem = item?.model
            if (adapter != null && item != null && curItem != null) {
                // paginate receives the images of every loaded item, the clicked image and the
                // presenter's request. If it returns a pair, the detail screen can page through
                // that list; if it returns null, only the clicked image is opened.
                val bundle = DetailImageActivity.paginate(adapter?.currentItems?.mapNotNull { value ->
                    val x = value.model?.image
                    x
                }, curItem.image, presenter.getRequest())
                if (bundle != null) {
                    DetailImageActivity.open(this, curItem.image, ArrayList(bundle.first), bundle.second)
                } else {
                    DetailImageActivity.open(this, curItem.image)
                }
                true
            } else {
                false
            }
        }.isSuccess
    }

    override fun initViews() {
        setPresenter(presenter)
        // Attaching the view lets the presenter's results reach showWallpapers.
        presenter.attachView(this)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        getNoDataView()?.canShowLoadingView = true
        super.initScreen(savedInstanceState)
        sendAnalytics()
        setFilterEnabled(false)
        setKeepSearchExpanded(true)
        setSupportActionBar(getToolbar())
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true) // show back button
        getSwipeRefreshLayout()?.setOnRefreshListener { refreshFromStart() }
        // The cast holds only while createLayoutManager returns a GridLayoutManager subclass;
        // SmoothScrollGridLayoutManager is one.
        manager = createLayoutManager() as GridLayoutManager
        val recyclerView = getRecyclerView()
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.statics.getColor(R.color.bg_list_wallpaper))
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            // currentPage is ignored. The next page is taken from the presenter's request, for
            // example page 2 becomes 3, and nothing is requested while isLoading is set.
            override fun onLoadMore(currentPage: Int) {
                if (!this@SearchWallpaperActivity.isLoading) {
                    requestPage(getRequestPage() + 1)
                }
            }
        }
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.addItemDecoration(
                FlexibleItemDecoration(this)
                        .addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
                        .withLeftEdge(true)
                        .withTopEdge(false)
                        .withRightEdge(true)
                        .withBottomEdge(true)
                                       )
        // Runs last, after the toolbar, layout manager and scroll listener exist, because
        // applyFilter starts a load and sets the adapter filter.
        restoreSearchTag()
    }

    private val tag: String = SearchWallpaperActivity::class.java.simpleName

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // 3 is the number of grid columns.
        return SmoothScrollGridLayoutManager(
                this,
                3

                                            )
    }

    /**
     * Resetting both the listener and the request's page makes the following request always ask
     * for page 1.
     */
    private fun refreshFromStart() {
        scrollListener.reset()
        presenter.getRequest()?.page = 1
        requestPage(getRequestPage())
    }

    private fun restoreSearchTag() { // do it after Toolbar init
        currentTag = searchTagFromIntent
        if (currentTag != null) {
            applyFilter()
        }
    }

    /**
     * The tag's name becomes the adapter filter, which onPrepareOptionsMenu later puts into the
     * search field.
     */
    private fun applyFilter() {
        requestPage(1)
        getAdapter()?.setFilter(currentTag?.name)
    }

    private fun getRequestPage(): Int {
        Tools.Static.logError(TAG, "getRequestPage(${presenter.getRequest()?.page})")
        // Falls back to 1 while the presenter has no request yet.
        return presenter.getRequest()?.page ?: 1
    }

    private fun requestPage(page: Int) {
        // The load is posted to the RecyclerView so that it runs after the current message; if
        // there is no RecyclerView, nothing is loaded.
        getRecyclerView()?.post { loadPageNow(page) }
    }

    private fun loadPageNow(page: Int) {
        val request = presenter.getRequest()
        Tools.Static.logError(TAG, "page = $page")
        Tools.Static.logError(TAG, "pageCount = ${request?.pageCount}")
        // Pages past the known page count are skipped. For example, with pageCount 4, a request
        // for page 5 returns here; with no request, there is no limit.
        if (request != null && page > request.pageCount) {
            return
        }
        // The loading state is shown only for an empty list, so appending a page keeps the
        // existing items visible.
        if (getAdapter()?.itemCount == 0) {
            getNoDataView()?.state = ItemListState.LOADING
        }
        isLoading = true
        Tools.Static.logError(TAG, "loadWallpapersByPage() page = $page")
        presenter.loadImages(searchQuery, currentTag, page)
        // The hint stays up indefinitely until cancelRequests dismisses it, which happens in
        // hideLoading and onStop.
        showSearchHint()
    }

    override fun sendAnalytics() {
        Tools.Static.trackAction(Action.openPage(), Bundle().apply {
            putString("screen_name", ScreenName.searchWallpaper())
            putString("category", Category.wallpaper())
            putString("label", ScreenName.searchWallpaper())
        })
    }

    private fun showSearchHint() {
        Tools.Static.logError(TAG, "showSbFindWallpapers()")
        showSnackbar(getString(R.string.action_search), null, null, null, Snackbar.LENGTH_INDEFINITE)
    }
}
