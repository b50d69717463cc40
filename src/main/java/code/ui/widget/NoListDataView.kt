/*
 * Shows the placeholder for an empty or loading list: a message text and a progress bar, whose
 * visibility, along with the view's own, is set by assigning state. The empty-type integer is read
 * from the XML attributes when the view is built, or set later with setEmptyTypeView. The message
 * can be set from text or a string resource at any time.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.interfaces.ItemListState
import com.belreren.R

class NoListDataView : BaseRelativeLayout, IModelView<Boolean> {

    override var model: Boolean? = null
    override var listener: IModelView.Listener? = null
    override val layoutToInflate = R.layout.view_no_list_data

    // Dynamic content type for the empty view - matches XML integer storage
    var emptyType = 0
    public override val styleable = code.R.styleable.NoListDataView

    /**
     * This is read only when state becomes LOADING, so it must be set before that assignment to
     * take effect.
     */
    var canShowLoadingView = false

    private val tvEmptyBaseView by bindView<AppCompatTextView>(R.id.tvEmptyBase)
    private val pbLoadingView by bindView<ProgressBar>(R.id.pbLoading)

    private val tvEmptyBaseTextView: AppCompatTextView?
        get() = tvEmptyBaseView

    /**
     * initProperties is given the XML attributes; onTypedArrayReady reads the resulting styleable
     * array.
     */
    constructor(context: Context, aSet: AttributeSet?) : super(context, aSet) {
        initProperties(aSet)
    }

    override fun onTypedArrayReady(array: TypedArray) {
        // Index 0 is the first attribute of the NoListDataView styleable, and 0 is used when it is
        // absent.
        emptyType = array.getInteger(0, 0)
    }

    override fun prepareView() {
        tvEmptyBaseTextView?.visibility = View.VISIBLE
    }

    fun setEmptyMessageText(text: CharSequence) { tvEmptyBaseTextView?.text = text }
    fun setEmptyMessageTextRes(msgRes: Int) { tvEmptyBaseTextView?.setText(msgRes) }
    /**
     * The stored type changes, and prepareView then makes the message text visible again, even if
     * a LOADING or ALL_READY state had hidden it.
     */
    fun setEmptyTypeView(type: Int) { this.emptyType = type; prepareView() }

    private val pbLoadingBarView: ProgressBar?
        get() = pbLoadingView

    var state: ItemListState? = null
        set(value) {
            field = value
            // LOADING never hides the progress bar, so with canShowLoadingView false the bar keeps
            // whatever visibility it had. ALL_READY hides the whole view. Any other value, null
            // included, shows the message and hides the bar.
            when (value) {
                ItemListState.LOADING -> {
                    tvEmptyBaseTextView?.visibility = View.GONE
                    if (canShowLoadingView) pbLoadingBarView?.visibility = View.VISIBLE
                    visibility = View.VISIBLE
                }
                ItemListState.ALL_READY -> {
                    pbLoadingBarView?.visibility = View.GONE
                    tvEmptyBaseTextView?.visibility = View.GONE
                    visibility = View.GONE
                }
                else -> {
                    tvEmptyBaseTextView?.visibility = View.VISIBLE
                    pbLoadingBarView?.visibility = View.GONE
                    visibility = View.VISIBLE
                }
            }
        }
}
