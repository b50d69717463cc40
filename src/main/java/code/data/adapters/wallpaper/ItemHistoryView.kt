/*
 * Renders one history entry as a thumbnail, its file size, its history date and a remove button.
 * Setting model fills these views. prepareView sends a tap on the remove button to the listener as
 * action code 1 and a tap on the whole row as code 4, and both pass the current ItemHistory.
 */
package code.data.adapters.wallpaper

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.tools.FileTools
import code.utils.tools.Tools
import code.utils.tools.loadUrl

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

@SuppressLint("ViewConstructor")
class ItemHistoryView : BaseRelativeLayout, IModelView<ItemHistory> {

    override var listener: IModelView.Listener? = null

    private val viewImagePreview: ImageView by lazy { findViewById(R.id.viewImagePreview) }

    private val removeHistoryItemBtn: ImageButton by lazy { findViewById(R.id.removeHistoryItemBtn) }

    /**
     * The type is nullable, so if the layout lacks this view, the safe calls skip setting its
     * text.
     */
    private val tvSizeText: TextView? by lazy { findViewById<TextView>(R.id.tvSizeText) }

    private val tvDateText: TextView? by lazy { findViewById<TextView>(R.id.tvDateText) }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override var model: ItemHistory? = null
        set(model) {
            field = model
            model?.let {
                // Size and date are written only when a context and an image both exist; otherwise
                // the text views keep their previous contents.
                context?.let { ctx ->
                    model.image?.let { image ->
                        tvSizeText?.text = FileTools.humanReadableByteCountSimple(ctx, image.size)
                        tvDateText?.text = FileTools.longToDateStr(image.historyDate)
                    }
                }
                // The thumbnail load still runs when image is null, with an empty URL.
                val url = model.image?.imgThumb ?: ""
                loadUrl(
                    context, url, viewImagePreview,
                    RequestOptions().centerCrop().priority(Priority.HIGH)
                )
            }
        }

    private fun setClickableAnimation(context: Context, view: View?) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        if (Tools.isImmutableFlagSupported()) {
            view?.foreground =
                Res.getResources().getDrawable(outValue.resourceId, context.theme)
        } else {
            view?.setBackgroundResource(outValue.resourceId)
        }
    }

    override fun prepareView() {
        // Listeners are not installed in the layout editor preview.
        if (!isInEditMode) {
            // The remove button has its own clickable listener, so tapping it sends code 1 and not
            // the row's code 4.
            removeHistoryItemBtn.setOnClickListener {
                model?.let { item ->
                    listener?.run {
                        onModelAction(1, item)
                    }
                }
            }
            // As in ItemDoubleView, each row click first applies the selectable background and
            // then reports code 4.
            setOnClickListener { view ->
                view.context.run {
                    setClickableAnimation(this, view)
                }
                model?.let { item ->
                    listener?.run {
                        onModelAction(4, item)
                    }
                }
            }
        }
    }

}
