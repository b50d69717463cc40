/*
 * Callbacks for screens that browse multimedia file lists. Opening a fragment by type is required,
 * while list setup, path navigation, refresh, scroll, search, selection and back handling have
 * empty or permissive defaults. The nested mapper translates one set of integer type ids into
 * another.
 */
package code.utils.interfaces

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.data.InteractivePath
import code.data.adapters.file.FileItemInfo
import com.google.android.material.floatingactionbutton.FloatingActionButton

interface IMultimedia {

    fun openFragment(
        typeFragment: Int,
        path: String = "",
        name: String = "",
        cloudData: String = ""
    )

    fun openPath(listPaths: InteractivePath, withoutLastLevel: Boolean, withFastExit: Boolean) {}

    fun setupList(
        swipe: SwipeRefreshLayout?,
        list: RecyclerView?,
        fab: FloatingActionButton?,

        typeFragment: Int?,
        title: String,
        path: String,
        albumName: String?,
        cloudData: String,
        withFastExit: Boolean?
    ) {}

    /**
     * Defaults to true, so back navigation is allowed unless an implementer overrides it.
     */
    fun isBackAllowed(): Boolean = true

    fun onRefresh() {}
    fun onScrollTo(toPosition: Int) {}
    fun onSearchQuery(query: String) {}
    fun onPathChanged(path: String) {}
    fun onPositionChanged(position: Int) {}
    fun onSelectionChanged(selection: Boolean) {}
    fun onItemSelected(item: FileItemInfo?) {}

    interface Type {
        companion object {
            /**
             * Maps an incoming type id to another id. For example, 3 maps to 15 and 28 maps to 18,
             * while any id not listed, such as 7, yields -1.
             */
            fun mapTypeId(typeId: Int): Int {
                return when (typeId) {
                    0 -> 3
                    1 -> 12
                    2 -> 13
                    3 -> 15
                    4 -> 14
                    5 -> 16
                    6 -> 17

                    13 -> 10
                    14 -> 11

                    28 -> 18
                    else -> -1
                }
            }
        }
    }
}
