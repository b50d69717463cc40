/*
 * Shows one notification group row: setting the model fills in the app name, app icon and
 * formatted count, and prepareView wires two click targets that report the current model to the
 * listener with different action codes. The package manager is fetched once at construction and
 * reused for every label lookup. Clicks do nothing while the model or listener is null.
 */
package code.data.adapters.notification_history

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import code.data.NotificationsGroupInfo
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.belreren.R

class NotificationGroupView : BaseRelativeLayout, IModelView<NotificationsGroupInfo> {
    private val packageManager: PackageManager
    override val TAG = NotificationGroupView::class.java.simpleName
    private val mainView by lazyView<RelativeLayout>(R.id.mainView)
    private val imMore by lazyView<View>(R.id.imMore)

    /**
     * Assigning null keeps whatever the row last displayed, because only a non-null value triggers
     * updateView.
     */
    override var model: NotificationsGroupInfo? = null
        set(value) {
            field = value

            field?.run {
                updateView(this)
            }
        }

    private val tvAppName by lazyView<TextView>(R.id.tvAppName)
    private val tvCount by lazyView<TextView>(R.id.tvCount)
    private val sivIconApp by lazyView<ImageView>(R.id.sivIconApp)

    init {
        packageManager = Res.getPackageManager()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun prepareView() {

        // Both handlers read model at click time, so a row rebound to another group reports the
        // new group.
        mainView.setOnClickListener {
            model?.run {
                listener?.onModelAction(17, this)
            }
        }

        imMore.setOnClickListener {
            model?.run {
                listener?.onModelAction(16, this)
            }
        }
    }

    /**
     * When packageName is null the name and icon keep their values from the previous binding,
     * while the count is always rewritten.
     */
    private fun updateView(notificationsGroupInfo: NotificationsGroupInfo) {
        notificationsGroupInfo.packageName?.run {
            val label = FileTools.getAppName(packageManager, this)
            val currDrawable = Tools.getApplicationIcon(this)
            tvAppName.text = label
            sivIconApp.setImageDrawable(currDrawable)
        }
        tvCount.text = Res.getFormattedString(R.string.text_count, notificationsGroupInfo.notificationsCount)
    }

    override var listener: IModelView.Listener? = null
}
