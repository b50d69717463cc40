/*
 * Renders one VPN location row. Assigning the model runs prepareView, which shows the title, loads
 * the flag image and hides the ping, VIP, disabled and progress indicators. Views are looked up by
 * id through bindView; iconItem is the only one typed non-null. A click passes the current model
 * to the listener with action code 13.
 */
package code.data.adapters.chooseVpnServer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import code.ui.widget.BaseRelativeLayout
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.managers.vpn.VpnLocation
import code.utils.tools.loadUrl

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

class ChooseVpnServerView : BaseRelativeLayout, IModelView<VpnLocation>, ITagImpl {

    /**
     * Every assignment, including null, runs prepareView again.
     */
    override var model: VpnLocation? = null
        set(value) {
            field = value
            prepareView()
        }
    override var listener: IModelView.Listener? = null

    private val tvItemText: TextView? by bindView(R.id.tvItemText)
    private val tvPing: TextView? by bindView(R.id.tvPing)
    private val tvVip: TextView? by bindView(R.id.tvVip)
    private val iconItem: ImageView by bindView(R.id.iconItem)
    private val ivPing: ImageView? by bindView(R.id.ivPing)
    private val progressBar: ProgressBar? by bindView(R.id.progressBar)
    private val disabledView: View? by bindView(R.id.disabledView)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the row.
     */
    private fun setShowLoading(show: Boolean) {
        progressBar?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun prepareView() {
        // Skips binding in the layout editor preview.
        if (isInEditMode) return
        model?.let { m ->
            tvItemText?.text = m.title
            // Each bind puts these indicators back to hidden, so a reused row keeps none of its
            // previous state.
            tvPing?.visibility = View.GONE
            tvVip?.visibility = View.INVISIBLE
            disabledView?.visibility = View.INVISIBLE
            ivPing?.visibility = View.GONE
            setShowLoading(false)
            // Shows the default flag drawable while the image loads and also when loading fails,
            // at high request priority.
            loadUrl(context, m.getFlagUrl(), iconItem, RequestOptions()
                .fitCenter()
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_flag_def))
                .error(ContextCompat.getDrawable(context, R.drawable.ic_flag_def)).priority(Priority.HIGH))
        }
        // The model is read at click time, so the latest location is reported; clicks while model
        // is null send nothing.
        setOnClickListener {
            model?.let { m ->
                listener?.onModelAction(13, m)
            }
        }
    }
}
