/*
 * Gives a companion object the simple name of its enclosing class, or its own name when it has
 * none.
 */
package code.utils.interfaces

/** The companion of an activity; its name is the activity's simple name. */
interface IActivityCompanion {
    fun getCompanionName(): String = this.javaClass.declaringClass?.simpleName ?: this.javaClass.simpleName
}
