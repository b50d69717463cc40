/*
 * Provides a RelativeLayout base that also implements ITagImpl, with an optional styleable array,
 * a layout to inflate into itself and a prepareView hook. Constructors that take attributes read
 * them into a TypedArray when styleable is non-null, pass it to onTypedArrayReady and then recycle
 * it. onFinishInflate inflates layoutToInflate as children and then calls prepareView.
 * initProperties lets a subclass run the same attribute read later.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import code.utils.interfaces.ITagImpl

abstract class BaseRelativeLayout : RelativeLayout, ITagImpl {

    constructor(context: Context) : super(context)

    constructor(
            context: Context,
            attrs: AttributeSet?
    ) : super(context, attrs) {
        // Runs during the superclass constructor, so an overriding styleable getter executes
        // before the subclass's own properties are initialized.
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it)
            init(typedArray)
        }
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it, defStyleAttr, 0)
            init(typedArray)
        }
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        styleable?.let {
            // Both defStyleAttr and defStyleRes are forwarded, so a style resource can supply
            // defaults that the theme attribute does not.
            val typedArray = context.obtainStyledAttributes(attrs, it, defStyleAttr, defStyleRes)
            init(typedArray)
        }
    }

    private fun init(typedArray: TypedArray) {
        onTypedArrayReady(typedArray)
        // Recycling follows the hook at once, so overrides must copy out values instead of keeping
        // the array.
        typedArray.recycle()
    }

    open val styleable: IntArray?
        get() = null

    @LayoutRes
    open val layoutToInflate: Int = 0

    open fun onTypedArrayReady(array: TypedArray) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are inflated only when the layout id is non-zero, and always before
        // prepareView.
        if (layoutToInflate != 0) {
            View.inflate(context, layoutToInflate, this)
        }
        prepareView()
    }

    /**
     * With defStyleAttr the four-argument read uses 0 as the default style resource; without it
     * the two-argument read is used. Each call runs onTypedArrayReady again, and nothing happens
     * when styleable is null.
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
