/*
 * Shows one notification history entry: setting the model fills in the app name and icon, title,
 * formatted post time, body text and more-button visibility. prepareView wires two click targets
 * that pass the current model to the listener with different action codes. The date pattern and
 * package manager are resolved once per view and reused on every rebind, and clicks do nothing
 * while the model or listener is null.
 */
package code.data.adapters.notification_history

import android.content.Context
import android.content.pm.PackageManager
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import code.data.NotificationItemInfo
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.belreren.R
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

class NotificationItemView : BaseRelativeLayout, IModelView<NotificationItemInfo> {
    override val TAG = NotificationItemView::class.java.simpleName
    private val tvTitle by lazyView<AppCompatTextView>(R.id.tvTitle)
    private val tvText by lazyView<AppCompatTextView>(R.id.tvText)
    private val tvDate by lazyView<AppCompatTextView>(R.id.tvDate)
    private val sivIconApp by lazyView<AppCompatImageView>(R.id.sivIconApp)
    private val tvAppName by lazyView<AppCompatTextView>(R.id.tvAppName)
    private val mainView by lazyView<RelativeLayout>(R.id.mainView)
    private val imMore by lazyView<AppCompatImageView>(R.id.imMore)
    /**
     * The skeleton is turned into the default locale's preferred order and separators for day,
     * month, year, hour and minute once at construction, so a later locale change is not picked up
     * by this view.
     */
    private val dateFormatPattern: String =
        DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd.MM.yyyy HH:mm")
    private val packageManager: PackageManager

    override var model: NotificationItemInfo? = null
        set(value) {
            field = value

            field?.run {
                updateView(this)
            }
        }

    init {

        packageManager = Res.getPackageManager()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun prepareView() {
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

    private fun updateView(notificationItemInfo: NotificationItemInfo) {
        // With a null packageName the app name, icon and title keep their values from the previous
        // binding.
        notificationItemInfo.packageName?.run {
            val label = FileTools.getAppName(packageManager, this)
            val currDrawable = Tools.getApplicationIcon(this)

            tvAppName.text = label

            sivIconApp.setImageDrawable(currDrawable)

            // A blank title, such as one made only of spaces, is replaced by the app label.
            if (notificationItemInfo.title.isNullOrBlank()) {
                tvTitle.text = label
            } else {
                tvTitle.text = notificationItemInfo.title
            }
        }

        val dateFormat: Format = SimpleDateFormat(dateFormatPattern, Locale.getDefault())
        tvDate.text = dateFormat.format(notificationItemInfo.postTime)
        // Unlike the title, text made only of whitespace counts as present and is shown.
        if (notificationItemInfo.text.isNullOrEmpty()) {
            tvText.visibility = View.GONE
        } else {
            tvText.text = notificationItemInfo.text
            tvText.visibility = View.VISIBLE
        }
        // This is set on every bind, so the body never shows more than ten lines, whatever the
        // layout sets.
        tvText.maxLines = 10
        imMore.visibility = if (notificationItemInfo.isShowActionBtn) View.VISIBLE else View.GONE
    }

    override var listener: IModelView.Listener? = null
}
