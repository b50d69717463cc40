/*
 * A row view for an AppItem; assigning model stores it and redraws the row. The icon loads from
 * process.preview through loadAny, with the default app icon as both placeholder and error image.
 * The name and the selected state are applied, and the size shows only when it is positive. The
 * child views are looked up through bindView. Assigning null stores null but leaves the previous
 * row contents on screen.
 */
package code.data.adapters.acceleration.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.tools.loadAny

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

class AppItemView: BaseRelativeLayout, IModelView<AppItem> {

    private val iconApp : ImageView by bindView(R.id.iconApp)
    private val nameApp : TextView by bindView(R.id.nameApp)
    private val sizeApp : TextView by bindView(R.id.sizeApp)
    private val selectedApp : ImageView by bindView(R.id.selectedApp)

    override var listener: IModelView.Listener? = null

    override var model: AppItem? = null
        set(value) { field = value
            value?.let { model ->
                try {
                    loadAny(context,
                        model.process.preview,
                        iconApp, RequestOptions()
                            .centerCrop()
                            .placeholder(ContextCompat.getDrawable(context,
                                R.drawable.ic_app_default))
                            .error(ContextCompat.getDrawable(context,
                                R.drawable.ic_app_default))
                            .priority(Priority.HIGH)
                    )
                } catch (e: Throwable) {
                    // If starting the load throws, the default icon is set directly so the row
                    // never keeps a stale icon from a reused view.
                    iconApp.setImageDrawable(Res.statics.getContext().getDrawable(R.drawable.ic_app_default))
                }
                nameApp.text = model.process.appName

                // The selected flag drives the selectedApp image's selector state rather than
                // swapping drawables in code.
                selectedApp.isSelected = model.selected

                // A size of 0 or less uses GONE, so the text takes no space; a positive size is
                // formatted by Res.statics.formatFileSize.
                if(model.process.size > 0) {
                    sizeApp.visibility = View.VISIBLE
                    sizeApp.text = Res.statics.formatFileSize(model.process.size, context)
                }
                else sizeApp.visibility = View.GONE
            }
        }

    override fun prepareView() {
        val isPreview = isInEditMode
    }

    /**
     * These constructors cover creation from code and inflation from XML, with or without a
     * default style attribute.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
