/*
 * Defines the contract between the memory-cleaner screen and its presenter: the presenter pushes
 * sizes, scan status and permission prompts to the view, and the view sends clean clicks,
 * refreshes and permission results back.
 */
package code.ui.main_section_cleaner.memory

import androidx.fragment.app.FragmentActivity
import code.ui.base.BaseContract
import code.ui.base.BaseFragment
import code.utils.interfaces.ISupportCustomAnalytics

interface CleanerMemoryContract {

    interface View : BaseContract.View {

        fun showInitialState()

        fun getFragment(): BaseFragment?

        fun showMemorySize(size: Long)

        fun getContext(): FragmentActivity?

        fun showMemoryInfo()

        fun showPermissionDialog(showFromSettings: Boolean, ok: () -> Unit)

        fun showStatus(status: String?)
    }

    interface Presenter : BaseContract.Presenter<View>, ISupportCustomAnalytics {

        fun clickClean()

        fun getStoredSize(): Long

        fun getUsageText(): String

        /**
         * Returns true when the result was consumed, so the caller skips its default handling.
         */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                       grantResults: IntArray): Boolean

        fun refreshTrashScan()
    }
}
