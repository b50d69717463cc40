/*
 * Screen contract a backend uses to show a listing, an empty state or an error, and to reach the
 * hosting FragmentActivity.
 */
package code.jobs.other.cloud

import androidx.fragment.app.FragmentActivity

import code.data.adapters.file.FileItemInfo

import eu.davidea.flexibleadapter.items.IFlexible

interface CloudView {
     fun showError(errorText: String?)

     fun showFiles(fileItems: MutableList<IFlexible<*>>)

     fun showEmptyState()

     fun onUpdateList(item: FileItemInfo? = null)

     fun getActivity(): FragmentActivity?


}
