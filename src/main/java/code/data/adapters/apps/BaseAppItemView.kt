/*
 * Abstract base view that requires subclasses to provide the listener and model. It also holds the
 * type codes that AppListInfo uses to choose layouts.
 */
package code.data.adapters.apps

import android.content.Context
import android.util.AttributeSet
import code.ui.widget.BaseRelativeLayout
import code.utils.interfaces.IModelView

abstract class BaseAppItemView<T> : BaseRelativeLayout, IModelView<T> {

    companion object {
        /**
         * HEADER_ITEM picks the info-block layout, while APP_ITEM and any other value pick the app
         * row.
         */
        const val HEADER_ITEM = 1
        const val APP_ITEM = 0
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract override var listener: IModelView.Listener?

    abstract override var model: T?

}
