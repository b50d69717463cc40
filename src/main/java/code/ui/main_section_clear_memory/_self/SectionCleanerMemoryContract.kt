/*
 * Pairs the clear-memory section view with its presenter. The view reports whether it may scan and
 * shows sizes, the next action and button state. The presenter supplies summary text and size and
 * reacts to clear, refresh and scan.
 */
package code.ui.main_section_clear_memory._self

import androidx.fragment.app.Fragment
import code.data.TrueAction
import code.ui.base.BaseContract
import code.utils.interfaces.ISupportCustomAnalytics

interface SectionCleanerMemoryContract {

    interface View : BaseContract.View {
        /**
         * The fragment that starts the junk-clean screen for a result.
         */
        val baseFragment: Fragment?

        /**
         * Storage permission is there: the section can scan.
         */
        fun onStateReady()
        fun showPermissionDenied()

        /**
         * Waits for the drawer tutorial to end before the section asks for anything.
         */
        fun registerTutorialReceiver()
        /**
         * Non-null, so the presenter must always have an action to pass.
         */
        fun updateNextAction(nextAction: TrueAction)
        fun setClearButtonVisible(visible: Boolean)
        fun showAdvancedCleanSize(size: Long)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {
        /**
         * Bytes the last scan found to free.
         */
        val memorySize: Long
        fun getScanSummaryText(): String
        fun onClearClick()
        fun refreshData()
        fun startScan()
    }
}
