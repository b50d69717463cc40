/*
 * Shows a bottom sheet with a header item and a three-column grid of similar images for the
 * current Image model, loading more pages as the enclosing scroll view reaches its end.
 * prepareView builds the grid manager and adapter, setting the model restarts paging at page 1
 * with the image's tags and clears the list, and setItem puts the header at index 0. Reaching the
 * bottom calls loadNextPage, which asks the listener for the next page with action 6; results come
 * back through appendItems, which also stores the newer request.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.bottomInfo.ItemPictureBottomInfo
import code.data.adapters.wallpaper.bottomInfo.ItemPictureBottomView
import code.utils.interfaces.IModelView
import code.utils.lazyFindView
import code.utils.tools.Tools
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

@SuppressLint("ViewConstructor")
class BottomDetailImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : BaseRelativeLayout(context, attrs),
        IModelView<Image>,
        FlexibleAdapter.OnItemClickListener {


    @LayoutRes
    override val layoutToInflate: Int = R.layout.view_bottom_sheet_info_image

    override var model: Image? = null
        /**
         * Each non-null model replaces the paging request and empties the list; a null model is
         * stored but leaves the request and items as they were.
         */
        @SuppressLint("SetTextI18n") set(value) {
            field = value
            value?.let { image ->
                requestImages = RequestImages(
                        tags = image.tags,
                        page = 1
                )

                adapter?.clear()
            }
        }

    @get:SuppressLint("SetTextI18n")
    @set:SuppressLint("SetTextI18n")
    override var listener: IModelView.Listener? = null

    private val listSimilarImages: RecyclerView? by lazyFindView(R.id.listSimilarImages)
    /**
     * Holds the header at position 0 followed by ItemPictureInfo entries; it stays null until
     * prepareView runs outside edit mode.
     */
    private var adapter: FlexibleAdapter<IFlexible<*>>? = null
    private var requestImages: RequestImages? = null
    /**
     * Assigned only in prepareView, so prepareView must run before any scroll reaches the listener
     * set in setScrollViewChangeListener.
     */
    private lateinit var manager: GridLayoutManager

    /**
     * Clearing first keeps exactly one header at index 0, which the span lookup makes full width.
     */
    fun setItem(item: ItemPictureBottomInfo) {
        adapter?.clear()
        adapter?.addItem(0, item)
    }

    fun loadNextPage() {
        // Works on a copy of the stored request, so the stored one changes only when appendItems
        // receives a new request.
        requestImages?.run { copy() }?.let { request ->
            var nextPage = request.page + 1
            // A null adapter counts as having similar images, so only a live adapter with no
            // ItemPictureInfo entries resets paging.
            val isSimilar = adapter?.currentItems
                    ?.filterIsInstance<ItemPictureInfo>()
                    ?.isNotEmpty() ?: true
            // no similar images loaded yet: start from the first page
            if (!isSimilar) {
                nextPage = 1
            }
            Tools.logError(TAG, "page = $nextPage")
            Tools.logError(TAG, "pageCount = ${request.pageCount}")
            Tools.logError(TAG, "request = $request")
            // For example, page 2 with pageCount 5 requests page 3, while page 5 with pageCount 5
            // gives 6 and requests nothing.
            if (nextPage <= request.pageCount) {
                listener?.onModelAction(6, request.setPage(nextPage))
            }
        }
    }

    /**
     * Posting defers the scroll to the top until pending layout in the scroll view has run.
     */
    fun scrollLater(scrollView: NestedScrollView?) {
        scrollView?.run {
            post {
                fullScroll(View.FOCUS_UP)
            }
        }
    }

    /**
     * Only the first child is checked, and only if it is the header view, which then reports to
     * this view's listener.
     */
    fun bindListenerToItemView() {
        (listSimilarImages?.getChildAt(0) as? ItemPictureBottomView)?.run {
            listener = this@BottomDetailImageView.listener
        }
    }

    fun getTutorialView(): View? =
            (listSimilarImages?.getChildAt(0) as? ItemPictureBottomView)?.similarWallpaperTextView

    fun appendItems(images: List<ItemPictureInfo>, requestImages: RequestImages?) {
        // Items already in the adapter are dropped, so a repeated page adds nothing; with no
        // adapter the list is used as given.
        val images = adapter?.currentItems?.let { currentItems -> images.filterNot { currentItems.contains(it) } } ?: images
        if (images.isNotEmpty()) {
            // New items go after all current ones; the stored request advances only when at least
            // one item was added.
            adapter?.addItems(adapter?.itemCount ?: 1, images)
            this.requestImages = requestImages
        }
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = adapter?.getItem(position)
        // Clicks on the header are ignored; a picture click sends action 4 with the clicked image
        // and the images of every loaded picture, in list order.
        if (item is ItemPictureInfo) {
            val items = adapter?.currentItems?.filterIsInstance<ItemPictureInfo>()
                    ?.mapNotNull { (it.model as? ItemPicture)?.image } ?: listOf()
            listener?.onModelAction(4,
                    TempTransfer((item.model as? ItemPicture)?.image, ArrayList(items)))
        }

        // Always reports the click as handled.
        return true
    }

    override fun prepareView() {
        if (!isInEditMode) {
            manager = SmoothScrollGridLayoutManager(context, 3)

            // the first item spans the whole row
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The header spans all three columns and each picture takes one, so pictures sit
                // three to a row below it.
                override fun getSpanSize(position: Int): Int = if (position == 0) 3 else 1
            }
            listSimilarImages?.layoutManager = manager
            adapter = FlexibleAdapter(ArrayList(), this)

            listSimilarImages?.adapter = adapter
            listSimilarImages?.itemAnimator = DefaultItemAnimator()
            // Only picture items get the wallpaper offset, applied on their bottom edge alone.
            listSimilarImages?.addItemDecoration(
                    FlexibleItemDecoration(context)
                            .addItemViewType(R.layout.view_picture_item, resources.getDimensionPixelOffset(R.dimen.wallpaper_offset))
                            .withLeftEdge(false)
                            .withTopEdge(false)
                            .withRightEdge(false)
                            .withBottomEdge(true)
            )

            listSimilarImages?.setPadding(
                    listSimilarImages?.paddingLeft ?: 0,
                    listSimilarImages?.paddingTop ?: 0,
                    listSimilarImages?.paddingRight ?: 0,
                    Tools.getNavigationBarHeight()
            )
            // With the bottom padding set to the navigation bar height and clipping off, the last
            // row can scroll clear of the navigation bar while items still draw under it.
            listSimilarImages?.clipToPadding = false
        }
    }

    fun setScrollViewChangeListener(scrollView: NestedScrollView?) {
        // runCatching covers only registering the listener; the scroll callback itself runs later,
        // outside it.
        runCatching {
            scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                if (v.getChildAt(v.childCount - 1) != null) {
                    // True once the scroll reaches the bottom while moving down, e.g. content
                    // height 3000 in a 1000 high view triggers at scrollY 2000 or more.
                    if (scrollY >= v.getChildAt(v.childCount - 1)
                                    .measuredHeight - v.measuredHeight && scrollY > oldScrollY
                    ) {
                        val visibleItemCount = manager.childCount
                        val totalItemCount = manager.itemCount
                        val pastVisibleItem = manager.findFirstVisibleItemPosition()
                        // For example, 6 attached children with the first visible at 12 of 18
                        // items gives 18, which reaches the total and loads the next page.
                        if (visibleItemCount + pastVisibleItem >= totalItemCount) {
                            Tools.logError(
                                    TAG,
                                    "OnScrollChangeListener  similar images onLoadMore"
                            )
                            loadNextPage()
                        }
                    }
                }
            })
        }
    }
}
