/*
 * Shows a row of action buttons for a selected ActionMenuItem and passes each tap to the listener
 * as an integer action code. Four buttons report directly through notifyAction. The more button
 * builds a PopupMenu whose entries are shown or hidden based on the file count and two visibility
 * flags. Each report first applies the theme's selectable background to the tapped view, then
 * calls onModelAction with the current model.
 */
package code.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.PopupMenu
import code.data.ActionMenuItem
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.belreren.R

class SelectedItemActionMenuView : BaseLinearLayout, IModelView<ActionMenuItem> {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val layoutRes = R.layout.view_selected_item_action_menu
    /**
     * Both flags are read only when showMenu builds the popup, so changing them affects the next
     * popup, not one already open.
     */
    private var compressVisible = true
    private var extractMenuVisible = false

    /**
     * Only the first file is checked: a selection whose first entry has the extension zip counts,
     * whatever follows; null or empty lists give false.
     */
    private fun hasZipFile(): Boolean {
        val files = model?.files
        if (files != null && files.size > 0) {
            return FileTools.getFileExtension(files[0]) == "zip"
        }
        return false
    }

    @SuppressLint("RestrictedApi")
    private fun showMenu(view: View) {
        val popup = PopupMenu(view.context, view)
        val menu = popup.menu
        // MenuBuilder is a restricted AppCompat class, hence the lint suppression; enabling
        // optional icons lets the inflated menu icons appear in the popup.
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }

        popup.menuInflater.inflate(R.menu.menu_manager_selected_item, popup.menu)

        // count is null when the model or its file list is null; properties then stays visible,
        // while extract hides because null never equals 1.
        val count = model?.files?.size
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            when (item.itemId) {
                R.id.action_properties -> {
                    if (count != null && count > 1) {
                        item.isVisible = false
                    }
                }

                R.id.action_compress -> {
                    item.isVisible = compressVisible
                }

                R.id.action_extract -> {
                    // Example: flag on and one file a.zip shows extract; two zip files or the flag
                    // off hides it.
                    item.isVisible = extractMenuVisible && count == 1 && hasZipFile()
                }
            }

        }

        popup.setOnMenuItemClickListener { item ->
            val view = item?.actionView
            when (item?.itemId) {
                R.id.action_replace -> notifyAction(context, view, model, -1)
                R.id.action_properties -> notifyAction(context, view, model, 4)
                R.id.action_compress -> notifyAction(context, view, model, 6)
                R.id.action_extract -> notifyAction(context, view, model, 7)
            }
            // Returning true marks every click as handled, even for ids not matched above.
            true
        }

        popup.show()
    }

    override var listener: IModelView.Listener? = null
    override var model: ActionMenuItem? = null
        set(value) {
            // Type 4 selects the uninstall text and any other type the plain delete text; a null
            // value leaves the label unchanged.
            field = value
            value?.apply {
                if (type == 4) {
                    tvDelete?.text = context.getString(R.string.desc_uninstall_features_file_dialog)
                } else {
                    tvDelete?.text = context.getString(R.string.text_action_menu_delete)
                }
            }
        }


    private val tvDelete: AppCompatTextView by lazyView(R.id.tvDelete)
    private val tvRename: AppCompatTextView by lazyView(R.id.tvRename)
    private val tvSend: AppCompatTextView by lazyView(R.id.tvSend)
    private val tvCopy: AppCompatTextView by lazyView(R.id.tvCopy)
    private val tvMore: AppCompatTextView by lazyView(R.id.tvMore)

    private val rlDeleteItem: LinearLayoutCompat by lazyView(R.id.rlDeleteItem)
    private val rlRenameItem: LinearLayoutCompat by lazyView(R.id.rlRenameItem)
    private val rlSendItem: LinearLayoutCompat by lazyView(R.id.rlSendItem)
    private val rlCopyItem: LinearLayoutCompat by lazyView(R.id.rlCopyItem)
    private val rlMoreItem: LinearLayoutCompat by lazyView(R.id.rlMoreItem)

    private fun notifyAction(context: Context, buttonRootView: View?, model: ActionMenuItem?, type: Int) {
        setClickableAnimation(context, buttonRootView)

        // The model is forced non-null, so a model must be set before any button is tapped.
        listener?.onModelAction(type, model!!)
    }

    private fun setClickableAnimation(context: Context, view: View?) {
        val outValue = TypedValue()
        // The resolved ripple is set as the foreground when Tools.canSetForeground allows it,
        // otherwise it replaces the view's background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        if (Tools.canSetForeground()) {
            view?.foreground = Res.getResources().getDrawable(outValue.resourceId, context.theme)
        } else {
            view?.setBackgroundResource(outValue.resourceId)
        }
    }

    override val layoutToInflate: Int
        get() = layoutRes

    override fun prepareView() {
        // Skipped in the layout editor preview, so no view lookups or listeners run there.
        if (!isInEditMode) {
            tvDelete.isSelected = true
            tvRename.isSelected = true
            tvSend.isSelected = true
            tvCopy.isSelected = true
            tvMore.isSelected = true

            rlDeleteItem?.setOnClickListener {
                notifyAction(context, it, model, 0)
            }
            rlRenameItem?.setOnClickListener {
                notifyAction(context, it, model, 1)
            }
            rlSendItem?.setOnClickListener {
                notifyAction(context, it, model, 2)
            }
            rlCopyItem?.setOnClickListener {
                notifyAction(context, it, model, 3)
            }
            rlMoreItem?.setOnClickListener {
                showMenu(it)
            }
        }
    }

    fun setCompressVisible(isVisible: Boolean) {
        this.compressVisible = isVisible
    }

    fun setExtractMenuVisible(isVisible: Boolean) {
        this.extractMenuVisible = isVisible
    }
}
