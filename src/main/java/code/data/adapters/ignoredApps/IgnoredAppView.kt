/*
 * Shows one ignored app as a row with its icon, name and a removal control. The adapter assigns a
 * model, whose setter fills the icon and name by looking up the package. prepareView wires the
 * control so a tap sends the current model to the listener.
 */
package code.data.adapters.ignoredApps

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
import code.utils.tools.Tools

import com.belreren.R

class IgnoredAppView : BaseRelativeLayout, IModelView<IgnoredAppItem> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A null assignment stores null but leaves the previously shown icon and name on screen.
     */
    override var model: IgnoredAppItem? = null
        set(value) {
            field = value
            value?.let {
                updateView(it)
            }
        }
    override val TAG = IgnoredAppView::class.java.simpleName

    override var listener: IModelView.Listener? = null

    /**
     * Taken once when the view is constructed and reused for every name lookup.
     */
    private val packageManager: PackageManager = Res.getPackageManager()

    private val deleteApp by bindView<ImageView?>(R.id.deleteApp)
    private val iconApp by bindView<ImageView>(R.id.iconApp)
    private val nameApp by bindView<TextView?>(R.id.nameApp)

    /**
     * With a null package name nothing is redrawn, so the row keeps whatever it showed before.
     */
    private fun updateView(data: IgnoredAppItem) {
        data.packageName?.let { packageName ->
            val appIcon = Tools.getApplicationIcon(packageName)
            val appName = FileTools.getAppName(packageManager, packageName)
            iconApp.setImageDrawable(appIcon)
            nameApp?.text = appName
        }
    }

    /**
     * The click reads the model when it fires, so it reports whichever item is bound at that
     * moment.
     */
    override fun prepareView() {
        deleteApp?.setOnClickListener {
            model?.let {
                // Nothing is sent while no model is set, and the model itself is passed rather
                // than its position.
                listener?.onModelAction(18, it)
            }
        }
    }
}
