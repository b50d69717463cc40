/*
 * Binds an ItemPicture to a grid cell that shows either a category tile with its name or a
 * wallpaper thumbnail. Setting the model picks the image URL and whether the label is shown, then
 * loads the URL through loadUrl with Glide options. A click reports the current model to the
 * listener with action code 4; if the model is null, nothing is sent.
 */
package code.data.adapters.wallpaper

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.tools.Tools
import code.utils.tools.loadUrl
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

class ItemPictureView : BaseRelativeLayout, IModelView<ItemPicture> {

    override var listener: IModelView.Listener? = null

    private val viewImage: ImageView by this.lazyView(id = R.id.viewImage)
    private val tvNameCategory: TextView by this.lazyView(id = R.id.tvNameCategory)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The body runs only for a non-null model; assigning null stores it and leaves the views as
     * they are.
     */
    override var model: ItemPicture? = null
        set(model) {
            field = model
            this.model?.let {
                // Only type 0 with a non-null category shows the label and uses the category
                // preview. Any other case hides the label and uses the image thumbnail, or an
                // empty string when the image is null.
                val strImage = when {
                    it.type == 0 && it.category != null -> {
                        this.tvNameCategory?.visibility = View.VISIBLE
                        this.tvNameCategory?.text = it.category.name
                        it.category.preview
                    }

                    else -> {
                        this.tvNameCategory?.visibility = View.GONE
                        it.image?.imgThumb ?: ""
                    }
                }

                // Glide runs without animation, caches both source and transformed data on disk,
                // and queues the request at high priority.
                val option = RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)


                loadUrl(this.context, strImage, this.viewImage, option)
            }
        }

    /**
     * From Marshmallow on, the resolved selectableItemBackground becomes the view's foreground; on
     * older releases it becomes the background.
     */
    private fun setClickableAnimation(
        context: Context,
        v: View?
    ) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

        when {
            Tools.isMarshmallowOrLater() -> v?.foreground =
                Res.resources().getDrawable(outValue.resourceId, context.theme)
            else -> v?.setBackgroundResource(outValue.resourceId)
        }
    }

    /**
     * Returns early in layout preview, so no click listener is installed there.
     */
    override fun prepareView() {
        if (isInEditMode) return

        this.setOnClickListener {
            this.setClickableAnimation(this.context, it)
            this.model?.let {
                this.listener?.onModelAction(4, it)
            }
        }
    }
}
