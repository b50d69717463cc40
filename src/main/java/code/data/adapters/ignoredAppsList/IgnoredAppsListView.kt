/*
 * Shows one app as a selectable row with an icon, a name and a selection indicator. Binding a
 * model draws it. A preset icon or name is preferred, and the package manager fills whichever is
 * missing. Tapping the row or its indicator flips the model's selected flag in place and reports
 * the model to the listener.
 */
package code.data.adapters.ignoredAppsList

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.tools.FileTools

import com.belreren.R

class IgnoredAppsListView : BaseRelativeLayout, IModelView<IgnoredAppsListItem> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override var model: IgnoredAppsListItem? = null
        set(value) {
            field = value
            value?.let {
                updateView(it)
            }
        }

    override var listener: IModelView.Listener? = null

    private val packageManager: PackageManager = Res.getPackageManager()

    private val selectedApp by bindView<ImageView>(R.id.selectedApp)
    private val iconApp by bindView<ImageView>(R.id.iconApp)
    private val nameApp by bindView<TextView?>(R.id.nameApp)

    /**
     * The flag is changed on the shared model object itself, so the change persists after the row
     * is rebound.
     */
    private fun selectApp() {
        model?.let {
            it.selected = !it.selected
            selectedApp.isSelected = it.selected
            // The listener gets action code 9 after the change, so it sees the new selected value.
            listener?.onModelAction(9, it)
        }
    }

    private fun updateView(data: IgnoredAppsListItem){
        // A preset preview lets the row skip the icon lookup from the package manager.
        val appIcon = data.preview ?: FileTools.getAppIcon(packageManager, data.packageName)
        iconApp.setImageDrawable(appIcon)
        // An empty name triggers a lookup by package, which requires packageName to be non-null at
        // that point.
        val appName = data.name.ifEmpty { FileTools.getAppName(packageManager, data.packageName!!) }
        nameApp?.text = appName
        selectedApp.isSelected = data.selected
    }

    /**
     * Both click targets share one handler, so either tap flips the selection once.
     */
    override fun prepareView() {
        setOnClickListener {
            selectApp()
        }
        selectedApp?.setOnClickListener {
            selectApp()
        }
    }
}
