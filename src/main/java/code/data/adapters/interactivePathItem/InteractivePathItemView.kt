/*
 * Shows an InteractivePathItem's name in a title view. The title can come from a styled XML
 * attribute, which onTypedArrayReady stores and prepareView applies. It can also come from the
 * model setter, which overwrites the title each time a non-null model is assigned. formatString
 * returns its input unchanged.
 */
package code.data.adapters.interactivePathItem

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.TextView

import code.R.styleable
import code.ui.widget.BaseConstraintLayout
import code.utils.bindView
import code.utils.interfaces.IModelView

import com.belreren.R

class InteractivePathItemView : BaseConstraintLayout, IModelView<InteractivePathItem> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override var model: InteractivePathItem? = null
        get() = field
        set(value) {
            field = value
            // Assigning null stores it but leaves the previously shown title in place.
            value?.let {
                title?.text = formatString(it.name)
            }
        }
    override var listener: IModelView.Listener? = null

    val TAG: String = InteractivePathItemView::class.java.simpleName

    private val STR_MAX_CHAR_COUNT = 15

    private val title: TextView? by bindView(R.id.title)

    override val layoutToInflate: Int
        get() = R.layout.view_interactive_path_item
    override val styleable: IntArray
        get() = code.R.styleable.InteractivePathItemView

    private var titleText: String? = null

    override fun onTypedArrayReady(typedArray: TypedArray) {
        typedArray.apply {
            // Index 0 is the first attribute of the InteractivePathItemView styleable; getString
            // gives null when it is unset, which leaves the title blank.
            titleText = getString(0)
        }
    }

    private fun formatString(stringToFormat: String) : String {
        return stringToFormat
    }

    override fun prepareView() {
        // isInEditMode is true in the layout editor, so the styled title is not shown there.
        if(!isInEditMode) {
            title?.text = titleText
        }
    }
}
