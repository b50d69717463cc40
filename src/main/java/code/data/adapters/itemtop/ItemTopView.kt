/*
 * Shows an ItemTop as a row with a label, an optional counter and an icon. All the work happens in
 * the model setter, so each assignment refreshes all three views at once. A null model is stored
 * but leaves the views unchanged.
 */
package code.data.adapters.itemtop

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.ui.widget.BaseConstraintLayout
import code.utils.bindView
import code.utils.interfaces.IModelView
import code.utils.tools.loadResId
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R

class ItemTopView : BaseConstraintLayout, IModelView<ItemTop>{
    val TAG = ItemTopView::class.java.simpleName

    override var listener: IModelView.Listener? = null

    private val viewTopText by bindView<TextView>(R.id.viewTopText)
    private val viewTopCount by bindView<TextView>(R.id.viewTopCount)
    private val viewTopImage by bindView<ImageView>(R.id.viewTopImage)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override var model: ItemTop? = null
        set(model) {
            field = model
            model?.let {
                viewTopText.text = it.text

                // Only the exact value -1 hides the counter; any other number, including zero or
                // other negatives, is shown. For example, count 0 displays "0", while count -1
                // sets the view to GONE so it takes no space.
                if(it.count != -1){
                    viewTopCount.text = it.count.toString()
                    viewTopCount.visibility = View.VISIBLE
                } else {
                    viewTopCount.visibility = View.GONE
                }

                // The icon loads through Glide options with center cropping and high priority. The
                // settings drawable serves as both placeholder and error image, so a failed load
                // ends on the same image that was shown while loading.
                RequestOptions().centerCrop()
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_menu_settings_24))
                        .error(ContextCompat.getDrawable(context, R.drawable.ic_menu_settings_24) )
                        .priority(Priority.HIGH).let { options ->
                            loadResId(context, it.icon, viewTopImage, options)
                        }
            }
        }

    override fun prepareView() {
        if(isInEditMode){
            return
        }
    }
}
