/*
 * Shared base for list rows: three view constructors, an optional selection check mark, and a
 * process-wide record of which trash types have already been opened automatically.
 */
package code.data.items

import android.content.Context
import android.util.AttributeSet
import android.view.View
import code.ui.widget.BaseRelativeLayout
import code.utils.interfaces.IModelView
import code.utils.tools.Tools

/** Base of the rows of the trash, process and cooling lists, each showing one ITrashItem */
abstract class BaseTrashItemView<T> : BaseRelativeLayout, IModelView<T> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** The check mark that selects the row, where the row has one */
    open val selectableView: View?
        get() = null

    /**
     * Selecting a closed group first opens it, once per trash type while the app runs, so the
     * user sees what the selection takes in.
     */
    protected fun needExpandFirstTime(typeCode: Int, expanded: Boolean, tag: String): Boolean {
        // A row that is already open returns false without being recorded; otherwise add fails for
        // a type seen before. Example: type 3 closed gives true the first time and false on every
        // later call.
        if (expanded || !expandedTypes.add(typeCode)) return false
        Tools.log(tag, "needExpandFirstTime($typeCode)")
        return true
    }

    companion object {
        /**
         * Shared by all rows and never cleared.
         */
        private val expandedTypes = HashSet<Int>()
    }
}
