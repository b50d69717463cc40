/*
 * Renders one AppItem as a row with the app's icon, its name and a selection checkmark, and lets
 * the user toggle that selection. Assigning model redraws the row. prepareView wires both click
 * handlers, which flip the model's isSelected in place, copy it onto the checkmark and report the
 * item to the listener.
 */
package code.data.adapters.apps

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import code.ui.widget.BaseRelativeLayout
import code.utils.e
import code.utils.interfaces.IModelView
import code.utils.tools.Tools
import com.belreren.R

class AppListView : BaseRelativeLayout, IModelView<AppItem> {

    override val TAG = AppListView::class.java.simpleName

    private val iconApp: ImageView by e(R.id.iconApp)
    private val nameApp: TextView? by e(R.id.nameApp)
    private val selectedApp: ImageView by e(R.id.selectedApp)
    private val baseLevel: AppListView? by e(R.id.baseLevel)

    override var listener: IModelView.Listener? = null

    /**
     * Setting null leaves the previous contents on screen, because updateView runs only for a
     * non-null item.
     */
    override var model: AppItem? = null
        set(value) {
            field = value
            value?.let { updateView(it) }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Both the checkbox and the whole row toggle the selection and report action 9
    override fun prepareView() {
        selectedApp.setOnClickListener {
            model?.let { item ->
                item.isSelected = !item.isSelected
                // The checkmark's selected state is made to follow the model here, so the change
                // shows at once without reassigning model.
                selectedApp.isSelected = item.isSelected
                listener?.onModelAction(9, item)
            }
        }

        baseLevel?.setOnClickListener {
            model?.let { item ->
                item.isSelected = !item.isSelected
                selectedApp.isSelected = item.isSelected
                listener?.onModelAction(9, item)
            }
        }
    }

    private fun updateView(model: AppItem) {
        val icon = Tools.Static.getApplicationIcon(model.process.appPackage)
        iconApp.setImageDrawable(icon)

        nameApp?.text = model.process.appName
        selectedApp.isSelected = model.isSelected

        // isEnabled only swaps between the normal and disabled checkmark images. It keeps the
        // selected state set above, and clicks still toggle selection either way.
        if (model.isEnabled) {
            selectedApp.setImageResource(R.drawable.selector_selected_item)
        } else {
            selectedApp.setImageResource(R.drawable.selector_selected_item_disabled)
        }

    }
}
