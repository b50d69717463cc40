/*
 * Shows a HeaderItem as a closable info block with a title and text. Assigning model copies both
 * strings into their text views. prepareView makes the close icon report the current item to the
 * listener.
 */
package code.data.adapters.apps

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import code.ui.widget.BaseRelativeLayout
import code.utils.e
import code.utils.interfaces.IModelView
import com.belreren.R

class InfoBlockView : BaseRelativeLayout, IModelView<HeaderItem> {

    override val TAG = InfoBlockView::class.java.simpleName

    private val iconClose: ImageView by e(R.id.iconClose)
    private val infoTitle: TextView by e(R.id.infoTitle)
    private val infoText: TextView by e(R.id.infoText)

    override var listener: IModelView.Listener? = null

    override var model: HeaderItem? = null
        set(value) {
            field = value
            // A null model leaves the last title and text showing.
            value?.let { updateView(it) }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Closing the info block reports action 15
    override fun prepareView() {

        iconClose.setOnClickListener {

            // With no model bound, a close click is ignored and nothing is reported.
            model?.let { item ->
                listener?.onModelAction(15, item)
            }

        }
    }

    private fun updateView(model: HeaderItem) {
        // A null title or text clears that field.
        infoTitle.text = model.title
        infoText.text = model.text
    }
}
