/*
 * Lazily builds one shared instance from a creator lambda, using double-checked locking. Later
 * calls with a different argument hand that argument to the existing instance through setInstance
 * instead of building a new one.
 */
package com.belreren.clear_cache_accessibility_service

/**
 * A singleton holder.
 *
 * @param T component type
 * @param A creator arg type
 */
open class SingletonHolder<out T : ISingleton<A>, A>(creator: (arg: A) -> T) {

    @Volatile
    private var instance: T? = null
    /**
     * Set to null after the first creation so the lambda and anything it captured can be released.
     */
    private var creator: ((A) -> T)? = creator

    protected fun peekInstance() = instance

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            // The comparison uses equals, so an equal argument leaves the instance untouched.
            if (i.getInstance() != arg) {
                i.setInstance(arg)
            }
            return i
        }
        return synchronized(this) {
            // Checked again under the lock because another thread may have created the instance
            // after the first unlocked read.
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
