package code.ui.main_section_cooler.detail

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import code.data.CleaningStatus
import code.data.ProcessInfo
import code.data.TrueAction
import code.data.adapters.base.ExpandableAdapterItem
import code.data.items.BaseTrashItemView
import code.data.items.InteriorItem
import code.data.items.ITrashItem
import code.data.items.TrashExpandableItemInfo
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportApi
import code.utils.managers.SessionManager
import kotlin.Pair

/**
 * Interface for "Cooler detail" screen.
 *
 */
interface CoolerDetailContract {
    /**
     * Interface represents View layer (MVP pattern).
     */
    interface View : BaseContract.View {
        /**
         * Scroll parent view to start position and change settings button.
         */
        fun showAnimation(callback: () -> Unit)


        /**
         * Perform action in Base Trash Activity.
         */
        fun performAction(nextAction: TrueAction)

        /**
         * Show progress bar.
         *
         * @param show      Is need to show progress bar
         */
        fun showProgress(show: Boolean)

        /**
         * Fill the [list] of items for cooling process.
         */
        fun showItems(list: List<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)

        /**
         * Callback which be called when was smart toggle checked or unchecked.
         */
        fun setOnCheckedChangeListener(callback: (Boolean) -> Unit)

        /**
         * Update cooler button with the items [count].
         */
        fun updateCoolerBtn(count: Int = -1)

        /**
         * Hide all content for initial animation.
         */
        fun hideContent()

        /**
         * Render view using special state. (see [State])
         */
        fun setState(state: State)

        /**
         * Get host activity for this fragment.
         *
         * @return  The [AppCompatActivity].
         */
        fun getHostActivity(): AppCompatActivity?

        /**
         * Show cleaning status.
         */
        fun showCleaningStatus(status: Pair<CleaningStatus, Bitmap?>)


        /**
         * Set checkbox checked state.
         */
        fun setCheckAll(check: Boolean)

        /**
         * Show loading state.
         */
        fun showLoading()

        /**
         * Show disable/enable cooling after finish of cleaning.
         */
        fun showCoolingDialog(callback: () -> Unit)

        /**
         * Get type of opening applications screen.
         */
        fun getOpeningAppType(): SessionManager.OpeningAppType?
    }

    /**
     * Interface represents Presenter layer (MVP pattern).
     */
    interface Presenter : BaseContract.Presenter<View>, ISupportApi {
        /**
         * Update item after cooling (recalc stat) and show finish screen if was stopped.
         */
        fun checkBeforeLeave(isFinishedAndShowNow: Boolean?, callback: () -> Unit)

        /**
         * Get total size of all selected items by user in list of recycler.
         */
        fun getAnalyzingDuration(): Long

        /**
         * Get all items count for this moment.
         */
        fun getSelectedCount(): Int

        /**
         * Start temperature cooler.
         */
        fun onCoolingClick()

        /**
         * Perform action in Base Trash Activity.
         */
        fun updateSelection(model: InteriorItem)

        /**
         * The rating dialog was cancelled.
         */
        fun onRatingDialog()

        /**
         * Back from the store's rating page.
         */
        fun onRateAppResult()

        /**
         * Update all subitems views (from recycler) in view using selected [model].
         */
        fun updateGroupSelection(model: TrashExpandableItemInfo)

        /**
         * Show temperature cleaner animation
         */
        fun refresh()

        /**
         * Try to start cooling in some interval (use it if cooling is not be allowed).
         */
        fun setSmartCoolingEnabled(check: Boolean)

        /**
         * Remove current data and request updated data.
         */
        fun reloadData()

        /**
         * Keeps the package out of cooling from now on.
         */
        fun addToIgnoreList(pkgName: String)

        /**
         * Update view of the screen.
         */
        fun updateSelectedCount()

        /**
         * Stops a running cooling.
         */
        fun onCoolingCancelled()

        /**
         * Prepare process item using gathered process info data.
         */
        fun clearCache(pInfo: ProcessInfo, mCallback: (Boolean) -> Unit)
    }

    /**
     * Classes declared inside a companion object are reached through it, so State is referenced as
     * CoolerDetailContract.Companion.State, not directly under the interface.
     */
    companion object {

        /**
         * State for activity.
         */
        enum class State(val code: Int) {
            /**
             * Codes run 0 to 4 in declaration order, so each code currently equals the constant's
             * ordinal. Reordering or inserting a constant changes ordinals but not codes, and the
             * two then disagree.
             */
            STATE_SHOW_ITEMS(0), // show default view and items for processing
            STATE_COOLING(1), // show default view and animation of cooling
            STATE_FINISH_COOLING(2), // show default view and animation of cooling
            STATE_SHOW_EMPTY_ITEMS(3), // show default view and animation of empty items
            /**
             * The compiler does not check that codes are unique. A new constant needs an unused
             * code, for example 5 when appended here, or two states could no longer be told apart
             * by code.
             */
            ANALYZING_DATA(4) // only loading
        }
    }
}
