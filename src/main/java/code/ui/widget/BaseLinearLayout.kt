/*
 * Provides a LinearLayout base with a styleable array, a layout to inflate into itself and a
 * prepareView hook. Constructors that take attributes read them into a TypedArray when styleable
 * is non-null, hand it to onTypedArrayReady and then recycle it. onFinishInflate inflates
 * layoutToInflate as children and then calls prepareView.
 */
package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes

abstract class BaseLinearLayout : LinearLayout {

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it)
            init(typedArray)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it, defStyleAttr, 0)
            init(typedArray)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        // Passes defStyleRes through as well, so attributes fall back to that style resource when
        // neither the XML nor defStyleAttr sets them.
        styleable?.let {
            val typedArray = context.obtainStyledAttributes(attrs, it, defStyleAttr, defStyleRes)
            init(typedArray)
        }
    }

    private fun init(typedArray: TypedArray) {
        onTypedArrayReady(typedArray)
        // Recycled immediately after the hook, so onTypedArrayReady must not retain the array.
        typedArray.recycle()
    }

    val styleable: IntArray?
        get() = null

    @LayoutRes
    open val layoutToInflate: Int = 0

    open fun onTypedArrayReady(array: TypedArray) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A value of 0 skips inflation; otherwise the layout's views become children of this view
        // before prepareView runs.
        if (layoutToInflate != 0) {
            View.inflate(context, layoutToInflate, this)
        }
        prepareView()
    }

    /**
     * Called once per onFinishInflate, after any inflation, so implementations can rely on the
     * inflated children being present.
     */
    protected abstract fun prepareView()

}
