/*
 * Shows favorite wallpapers in a three-column grid with endless scrolling, pull-to-refresh and a
 * detail screen. Page numbers come from the presenter's current request. Reaching the end asks for
 * the next page, while a refresh or an empty shown tab asks for page 1. Each load is posted to the
 * RecyclerView with the loading flag set, and the presenter answers through showImages,
 * hideLoading or showErrorWithRetry. Tapping a picture opens DetailImageActivity, and a result
 * code of 2 from it reloads page 1.
 */
package code.ui.main_section_wallpaper.favorite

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
import com.belreren.R
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import javax.inject.Inject

@SuppressLint("ValidFragment")
class WallpaperFavoriteItemFragment : BaseListFragment<ItemPictureInfo>(), WallpaperFavoriteItemContract.View, ITabWallpapers {


    @Inject lateinit var presenter: WallpaperFavoriteItemContract.Presenter

    /**
     * With the presenter's request on page 2, scrolling to the end loads page 3; without a request
     * the current page counts as 1.
     */
    private val requestPage: Int
        get() {
            Tools.logError(TAG, "getRequestPage(${presenter.request?.page}) for ${presenter.request?.type}")
            return presenter.request?.page ?: 1
        }

    private val tag: String = WallpaperFavoriteItemFragment::class.java.simpleName

    private var listener: OnActionListener? = null
    private lateinit var manager: GridLayoutManager
    private lateinit var scrollListener: EndlessRecyclerOnScrollListener

    /**
     * -1 means the value has not been read yet. The first read replaces it with the CATEGORY_ID
     * argument and throws if the fragment has no arguments; a stored -1 is read again on every
     * access.
     */
    private var categoryIdFromArgs: Long? = -1L
        get() {
            if (field == -1L) {
                field = arguments?.getLong(CATEGORY_ID) as Long
            }
            return field
        }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectWallpaperFavoriteItemFragment(this)
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun getTitle(): String = Res.getString(R.string.text_tab_favorite)
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // This gives three columns per row; onViewReady casts the manager to GridLayoutManager for
        // the scroll listener.
        return SmoothScrollGridLayoutManager(activity, 3)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        noDataView?.canShowLoadingView = true
        super.onViewReady(view, savedInstanceState)
        manager = createLayoutManager() as GridLayoutManager
        recyclerView?.layoutManager = manager
        recyclerView?.setBackgroundColor(Res.getColor(R.color.bg_list_wallpaper))

        scrollListener =
                object : EndlessRecyclerOnScrollListener(manager) {

                    // A further page is requested only when no load is running, so scroll
                    // callbacks that arrive before a page does add no duplicate requests.
                    override fun onLoadMore(currentPage: Int) {
                        Tools.logError(getTag(), "onLoadMore(${requestPage + 1})")
                        if (!this@WallpaperFavoriteItemFragment.isLoading) {
                            loadWallpapersByPage(requestPage + 1)
                        }
                    }
                }

        // Refresh resets the scroll listener and sets the request's page to 1, so requestPage
        // yields 1; a page-3 list restarts from page 1, and with no request yet the page is 1
        // anyway.
        swipeRefreshLayout?.setOnRefreshListener {
            Tools.logError(TAG, "setOnRefreshListener")
            scrollListener.reset()
            presenter.request?.page = 1
            loadWallpapersByPage(requestPage)
        }
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.addItemDecoration(FlexibleItemDecoration(activity!!)
                .addItemViewType(R.layout.view_picture_item,
                        resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
                .withLeftEdge(true).withTopEdge(false).withRightEdge(true).withBottomEdge(true))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setPresenter(presenter)
        return view
    }

    override fun onTabShown() {
        Tools.logError(TAG, "onShow(${getWallpaperFrom()}) ")

        // Only an empty list triggers a load, so returning to a filled tab keeps its items.
        if (isListEmpty()) {
            loadWallpapersByPage(1)
        }

    }

    override fun getWallpaperFrom(): IWallPaperItem.From {
        return  IWallPaperItem.From.FAVORITE
    }

    override fun hideLoading() {
        handler.sendEmptyMessage(0)
    }

    /**
     * onLoadFailed always runs, but the snackbar and a true result follow only while the fragment
     * has a view; otherwise false is returned and no retry is offered.
     */
    override fun showErrorWithRetry(text: String, callback: () -> Unit): Boolean {
        onLoadFailed(text)
        if (view != null) {
            showSnack(text, Res.getString(R.string.btn_retry), callback, null, 0)
            return true
        }

        return false
    }

    private fun loadWallpapersByPage(page: Int) {
        Tools.logError(TAG, "loadWallpapersByPage($page)")
        // The work runs later on the RecyclerView's queue, and nothing loads if there is no
        // RecyclerView. The loading state is shown only for an existing, empty adapter, and the
        // loading flag is set before the request so that onLoadMore skips overlapping requests.
        recyclerView?.post {
            if (adapter != null && adapter?.itemCount == 0) {
                noDataView?.state = ItemListState.LOADING
            }
            Tools.logError(TAG, "loadWallpapersByPage(${getWallpaperFrom()}) page = $page")
            setLoading(true)
            presenter.loadPage(page)
        }
    }

    override val fragment: Fragment?
        get() = this
    override fun onTabHidden() {
        super<ITabWallpapers>.onTabHidden()
    }

    override fun showImages(list: ArrayList<ItemPictureInfo>, page: Int) {
        val item = ArrayList<Long?>(list.size)
        for (model in list) {
            item.add(model.model?.image?.imageId)
        }
        val ids = item.joinToString()
        Tools.logError(TAG, "onLoadList(${getWallpaperFrom()}) page = $page \n  ids = $ids")
        // Page 1 goes to onItemsUpdated and every later page to onItemsLoaded, each with the list
        // size as count.
        if (page == 1) {
            onItemsUpdated(list, list.size)
        } else {
            onItemsLoaded(list, list.size)
        }
    }

    override val categoryId: Long
        get() = categoryIdFromArgs!!

    /**
     * With no adapter the check compares null with 0, so the list counts as not empty and
     * onTabShown loads nothing.
     */
    override fun isListEmpty(): Boolean = adapter?.itemCount == 0

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only the detail screen's results are handled here: code 2 reloads page 1 and other codes
        // are ignored.
        if (requestCode == ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code) {
            if (resultCode == 2 && getWallpaperFrom() == IWallPaperItem.From.FAVORITE) {
                loadWallpapersByPage(1)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            4 -> {
                val image = model as? ItemPicture

                if (image != null) {
                    var images: ArrayList<Image>? = null
                    // Every picture now in the adapter is gathered in order for paginate. A
                    // non-null result passes its first list and second value to open; otherwise
                    // only the tapped image is opened.
                    adapter?.getCurrentItems()?.let { list ->
                        images = ArrayList<Image>().apply {
                            for (itemPictureInfo in list) {
                                itemPictureInfo.model?.image?.let {
                                    add(it)
                                }
                            }
                        }
                    }

                    val firstPageImages = DetailImageActivity.paginate(images, image.image, presenter.request)
                    if (firstPageImages != null) {
                        DetailImageActivity.open(this, image.image, ArrayList(firstPageImages.first), firstPageImages.second)
                    } else {
                        DetailImageActivity.open(this, image.image)
                    }
                }
            }
        }
    }

    companion object {
        private const val CATEGORY_ID: String ="CATEGORY_ID"

        /**
         * The category id travels in the arguments bundle and is read back by categoryIdFromArgs,
         * while the listener is set directly on the field.
         */
        fun newInstance(categoryId: Long = -1, listener: OnActionListener): WallpaperFavoriteItemFragment {
            val fragment = WallpaperFavoriteItemFragment()

            val bundle = Bundle()
            bundle.putLong(CATEGORY_ID, categoryId)
            fragment.arguments = bundle

            fragment.listener = listener

            return fragment
        }
    }
}
