/*
 * Shows an InteractivePath as a horizontal list. Setting model wraps each path item in an
 * InteractivePathItemInfo and replaces the adapter's contents. prepareView must run first to
 * create the adapter, layout manager and divider; before that, and in edit mode, setting model
 * only stores the path. A tap reports the item's model to listener with action 1, and
 * notifyAndScroll refreshes the list and scrolls toward the end.
 */
package code.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import code.data.InteractivePath
import code.data.adapters.interactivePathItem.InteractivePathItemInfo
import code.utils.bindView
import code.utils.interfaces.IModelView
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter

class InteractivePathView constructor(context: Context, attrs: AttributeSet) :
    BaseLinearLayout(context, attrs), IModelView<InteractivePath>, FlexibleAdapter.OnItemClickListener {
    //region fields

    private var path: InteractivePath? = null
    override var listener: IModelView.Listener? = null
    private var adapter: FlexibleAdapter<InteractivePathItemInfo>? = null

    private val listPath: RecyclerView by bindView(R.id.listPath)

    override val layoutToInflate: Int = R.layout.view_interactive_path

    //endregion fields

    //region implementation

    override var model: InteractivePath?
        get() {
            return path
        }
        set(value) {
            this.path = value
            // A null path or null pathItems yields null and leaves the current list as it is; an
            // empty list just clears it.
            val tempList = path?.pathItems?.map { InteractivePathItemInfo(it) }?.toMutableList()
            tempList?.let {
                // The first item's name, if there is one, is blanked.
                it.firstOrNull()?.model?.name = ""
                // Clearing and then inserting at 0 replaces the whole list with the new items.
                adapter?.clear()
                adapter?.addItems(0, it)
            }
        }

    //endregion implementation

    override fun prepareView() {
        if (isInEditMode) return

        // Passing this as the adapter's listener routes item taps to onItemClick below.
        adapter = FlexibleAdapter(mutableListOf(), this)
        listPath?.layoutManager = HorizontalLinearLayoutManager(context, RecyclerView.HORIZONTAL, false, 0.3f)
        listPath?.adapter = adapter
        val divider = ContextCompat.getDrawable(context, R.drawable.ic_divider)
        // The !! throws if the ic_divider drawable cannot be loaded.
        listPath?.addItemDecoration(HorizontalDividerItemDecorator(divider!!))
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        (adapter?.getItem(position) as? InteractivePathItemInfo)?.let {
            it.model?.also {
                listener?.onModelAction(1, it)
            }
        }
        // Always reports the click as handled, even when the item has no model.
        return true
    }

    fun notifyAndScroll() {
        adapter?.notifyDataSetChanged()
        // The 100 ms delay makes the scroll run after the data-change notification has been handed
        // to the list.
        listPath.postDelayed({
            // Scroll to the end
            val adapter = adapter
            listPath.smoothScrollToPosition(adapter!!.itemCount)
        }, 100L)
    }
}
