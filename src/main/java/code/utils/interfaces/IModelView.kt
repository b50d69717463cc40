package code.utils.interfaces

/**
 * Contravariant in T, so a view taking a supertype also accepts subtype models.
 */
interface IModelView<in T> {
    fun setModel(model: T)
    fun setListener(listener: Listener)

    interface Listener {
        // action is a code defined by the implementer; model may be null.
        fun onModelAction(action: Int, model: Any?)
    }
}
