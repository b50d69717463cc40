package code.utils.interfaces

/**
 * A view that shows a model and reports actions on it to its listener.
 */
interface IModelView<T> {
    var model: T?
    var listener: Listener?

    interface Listener {
        // action is a code defined by the implementer; model may be null.
        fun onModelAction(action: Int, model: Any?)
    }
}
