/*
 * Common base for the notification history row views: it supplies the three view constructors,
 * requires subclasses to provide a nullable model and listener, and holds the type codes used to
 * choose row layouts.
 */
package code.data.adapters.notification_history

import android.content.Context
import android.util.AttributeSet
import code.ui.widget.BaseRelativeLayout
import code.utils.interfaces.IModelView

abstract class BaseNotificationItemView<T> : BaseRelativeLayout, IModelView<T> {
    companion object {
        const val NOTIFICATION_ITEM = 0
        const val NOTIFICATION_GROUP_ITEM = 1
        const val NOTIFICATION_HEADER = 2
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    abstract override var model: T?

    abstract override var listener: IModelView.Listener?
}
