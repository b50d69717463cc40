/*
 * Abstract status panel: subclasses show a CleaningStatus, take cancel and done callbacks, report
 * whether cleaning has finished and control status-bar visibility. The constructor applies the XML
 * attributes through initProperties.
 */
package code.ui.base

import android.content.Context
import android.util.AttributeSet
import code.data.CleaningStatus
import code.ui.widget.BaseRelativeLayout

abstract class BaseStatusView(context: Context, attrs: AttributeSet?) : BaseRelativeLayout(context, attrs) {

    abstract fun setStatus(status: CleaningStatus)

    abstract fun setOnCancelListener(listener: (() -> Unit))

    abstract fun setOnDoneClickListener(listener: ((() -> Unit)?) -> Unit)

    abstract fun isCleaningFinished(): Boolean

    abstract fun setStatusBarVisibility(visibility: Int)

    init {
        initProperties(attrs)
    }
}
