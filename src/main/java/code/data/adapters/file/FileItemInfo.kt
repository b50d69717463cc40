/*
 * Presents a FileItemWrapper as a filterable list item. After the base binding, bindViewHolder
 * shows a "more files" overlay when the wrapper has a positive count. It also highlights the
 * active filter text in the name and adapts the row to the adapter's layout manager. It then sets
 * the row's transparency from the file path. The layout resource depends on the wrapper's
 * selectedSide.
 */
package code.data.adapters.file

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import code.data.adapters.base.AdapterItem
import code.data.adapters.base.ModelViewHolder
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.belreren.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.utils.FlexibleUtils

import java.io.Serializable
import java.util.Locale

class FileItemInfo(model: FileItemWrapper) : AdapterItem<FileItemWrapper, FileItemView>(model), IFilterable<String>, Serializable {

    /**
     * Case-insensitive substring match on the file name using Locale.ROOT; for example, "PDF"
     * matches "report.pdf". An item with no model, file or name never matches.
     */
    override fun filter(constraint: String): Boolean = model?.file?.name?.lowercase(Locale.ROOT)?.contains(
        constraint.lowercase(Locale.ROOT)) == true

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ModelViewHolder<FileItemView>?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The adjustments below override what the base binding sets, so it runs first.
        super.bindViewHolder(adapter, holder, position, payloads)

        val splashView: RelativeLayout? = holder?.view?.findViewById(R.id.splashView)

        // moreFiles defaults to -1. A count of 5 shows the overlay with text_more_files formatted
        // with 5, while 0 or -1 hides it.
        val moreFiles = model?.moreFiles
        if (moreFiles != null && moreFiles > 0) {
            splashView?.visibility = View.VISIBLE
            val countText: TextView? = holder?.view?.findViewById<AppCompatTextView>(R.id.countFilesMoreTextView)
            countText?.text = Res.getStringFormatted(R.string.text_more_files, moreFiles)
        } else splashView?.visibility = View.GONE

        // When the adapter has a filter, the matching part of the file name is drawn in the accent
        // color.
        if (adapter != null && adapter.hasFilter()) {
            val filter = adapter.getFilter(String::class.java)
            val textView: TextView? = holder?.view?.findViewById(R.id.nameFile)
            FlexibleUtils.highlightText(textView!!, model?.file?.name, filter, Res.getResources().getColor(R.color.colorAccent))
        }

        // Any failure in the layout tweaks is logged rather than thrown out of the bind.
        try {
            val layoutManager = adapter?.flexibleLayoutManager
            // With the smooth-scroll linear manager, the row becomes horizontal and the icon
            // container and icon take the list-navigation sizes. The name is then left-aligned,
            // shown and black. Any other manager keeps the layout and only makes the name white.
            if (layoutManager is SmoothScrollLinearLayoutManager) {
                holder?.view?.let { view ->
                    view.orientation = LinearLayout.HORIZONTAL
                    val rootLayout: RelativeLayout? = view.findViewById(R.id.rlIconFile)
                    setParentPreview(rootLayout, Res.getResources().getDimension(R.dimen.height_item_list_navigation).toInt())
                    val icon: AppCompatImageView? = view.findViewById(R.id.iconFile)
                    setIconPreview(icon, Res.getResources().getDimension(R.dimen.size_item_icon_list_navigation).toInt())
                    val text: AppCompatTextView = view.findViewById(R.id.nameFile)
                    text.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                    text.visibility = View.VISIBLE
                    text.setTextColor(ContextCompat.getColor(view.context, android.R.color.black))
                }
            } else {
                holder?.view?.let { view ->
                    val text: AppCompatTextView = view.findViewById(R.id.nameFile)
                    text.setTextColor(ContextCompat.getColor(view.context, android.R.color.white))
                }
            }

            // Alpha is set for both layout managers, from FileTools for this file's path.
            holder?.view?.let { it.alpha = FileTools.getTransparent(model?.file?.path) }
        } catch (e: Throwable) {
            Tools.logCrash("FileItemInfo", "!!ERROR bindViewHolder()", e)
        }
    }

    /**
     * Gives the icon the same width and height, so it is square. This only works inside a
     * RelativeLayout, since the cast yields null otherwise.
     */
    private fun setIconPreview(iconImageView: AppCompatImageView?, dimension: Int) {
        val params = iconImageView?.layoutParams as? RelativeLayout.LayoutParams
        params?.height = dimension
        params?.width = dimension
        iconImageView?.layoutParams = params
        iconImageView?.invalidate()
    }

    /**
     * Changes only the height. It expects the container to sit in a LinearLayout.
     */
    private fun setParentPreview(parentLayout: RelativeLayout?, height: Int) {
        val params = parentLayout?.layoutParams as? LinearLayout.LayoutParams
        params?.height = height
        parentLayout?.layoutParams = params
    }

    /**
     * selectedSide 0 (LEFT) uses view_file_item; any other value, such as RIGHT (1), uses the
     * left-check-box layout.
     */
    override fun getLayoutRes()
            =   if (model?.selectedSide == 0) R.layout.view_file_item else R.layout.view_file_item_left_check_box


}
