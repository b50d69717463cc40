/*
 * Provides a ConstraintLayout base whose subclasses supply an optional styleable array, a layout
 * to inflate into themselves and a prepareView hook. Constructors that receive attributes read
 * them into a TypedArray, pass it to onTypedArrayReady and then recycle it. onFinishInflate
 * inflates layoutToInflate as children and then calls prepareView.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout

abstract class BaseConstraintLayout : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // This runs inside the superclass constructor, so an overriding styleable getter is called
        // before the subclass's own properties are initialized.
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it)
            init(typedArray)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it, defStyleAttr, 0)
            init(typedArray)
        }
    }

    private fun init(typedArray: TypedArray) {
        // The array is recycled right after the hook returns, so overrides must copy out any
        // values they need rather than keep the array.
        onTypedArrayReady(typedArray)
        typedArray.recycle()
    }

    open val styleable: IntArray?
        get() = null

    @LayoutRes
    open val layoutToInflate: Int = 0

    open fun onTypedArrayReady(array: TypedArray) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Zero means no layout; otherwise it is inflated with this view as parent, so the children
        // exist before prepareView runs.
        if (layoutToInflate != 0) {
            View.inflate(context, layoutToInflate, this)
        }
        prepareView()
    }

    /**
     * Reads styleable again on demand. With defStyleAttr it uses the four-argument form with no
     * default style resource, otherwise the two-argument form, and it does nothing when styleable
     * is null.
     */
    fun initProperties(attrs: AttributeSet?, defStyleAttr: Int? = null) {
        styleable?.also { styles ->
            defStyleAttr?.also { style ->
                init(context.obtainStyledAttributes(attrs, styles, style, 0))
            } ?: init(context.obtainStyledAttributes(attrs, styles))
        }
    }

    protected abstract fun prepareView()

}
