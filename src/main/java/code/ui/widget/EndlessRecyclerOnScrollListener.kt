/*
 * Triggers paging for a linearly laid out RecyclerView. On each scroll it compares the item count,
 * child count and first visible position, and calls onLoadMore with the next page when the end is
 * near. A loading flag blocks repeats until the item count grows, or setLoading(false) or reset
 * clears it.
 */
package code.ui.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener(mLinearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    var tag: String = EndlessRecyclerOnScrollListener::class.java.simpleName
        private set

    private var previousTotalItemCount = 0
    /**
     * Starts true, so the first scroll that finds any items only records the count and clears the
     * flag.
     */
    private var loading = true
    private val visibleThreshold = 5
    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var currentPage = 1

    private val layoutManager: LinearLayoutManager

    abstract fun onLoadMore(currentPage: Int)

    init {
        this.layoutManager = mLinearLayoutManager
    }

    fun reset() {
        currentPage = 1
        firstVisibleItem = 0
        visibleItemCount = 0
        totalItemCount = 0
        previousTotalItemCount = 0
        loading = false
    }

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = recyclerView.childCount
        totalItemCount = layoutManager.itemCount

        firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false
                previousTotalItemCount = totalItemCount
            }
        }

        // For example, total 20, visible 8 and first 7 give 12 <= 12, which requests page 2.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            // End has been reached

            currentPage++

            onLoadMore(currentPage)

            loading = true
        }
    }
}
