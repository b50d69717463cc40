/*
 * Extends FlexibleAdapter with an IModelView.Listener, which AdapterItem and ExpandableAdapterItem
 * hand to each view holder they create. Only the constructors that take an IModelView.Listener set
 * it. The others leave it null, and their rows get no listener.
 */
package code.data.adapters.base

import code.utils.interfaces.IModelView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class FlexibleModelAdapter<T : IFlexible<*>> : FlexibleAdapter<T> {

    var listener: IModelView.Listener? = null
        /**
         * The listener can only be set through a constructor, so it stays fixed for the adapter's
         * lifetime.
         */
        private set

    constructor(items: List<T>?) : super(items)

    constructor(items: List<T>?, listener: Any?) : super(items, listener)

    constructor(items: List<T>?, listener: Any?, stableIds: Boolean) : super(items, listener, stableIds)

    constructor(listener: IModelView.Listener) : super(ArrayList<T>()) {
        this.listener = listener
    }

    constructor(items: List<T>?, userListener: Any?, listener: IModelView.Listener) : super(items, userListener) {
        this.listener = listener
    }

    constructor(items: List<T>?, userListener: Any?, stableIds: Boolean, listener: IModelView.Listener) : super(items, userListener, stableIds) {
        this.listener = listener
    }
}
