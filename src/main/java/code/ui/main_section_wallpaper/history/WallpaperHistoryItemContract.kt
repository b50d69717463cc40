package code.ui.main_section_wallpaper.history

import androidx.fragment.app.Fragment
import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.ui.base.BaseContract

/**
 * Defines what the history tab's fragment and presenter need from each other: the view shows pages
 * of ItemHistoryInfo and a retryable error, and the presenter loads pages, exposes its last
 * request and removes images from history.
 */
interface WallpaperHistoryItemContract {
    interface View : BaseContract.View {
        fun getFragment(): Fragment?

        fun hideLoading()
        fun showImages(list: List<ItemHistoryInfo>, page: Int)
        /**
         * Returns whether the error was shown; the fragment returns false when it has no view.
         */
        fun showErrorWithRetry(text: String, callback: () -> Unit): Boolean
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun loadPage(page: Int)
        fun getRequest(): RequestImages?
        fun removeFromHistory(image: Image?)
    }
}
