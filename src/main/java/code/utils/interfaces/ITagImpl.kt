package code.utils.interfaces

/**
 * for classes that use the declaring class name as tag
 */
interface ITagImpl : ITag {
    override val TAG: String
        get() {
            // A member class takes its outer class's name, e.g. Outer.Inner gives "Outer"; a
            // top-level class uses its own simple name.
            return this.javaClass.declaringClass?.simpleName ?: this.javaClass.simpleName
        }
}
