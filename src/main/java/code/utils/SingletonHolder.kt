/*
 * Creates one instance lazily from the first argument, using double-checked locking. On later
 * calls it pushes a differing argument into the existing instance instead of recreating it.
 */
package code.utils

open class SingletonHolder<out T : ISingleton<A>, A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            if (i.getValue() != arg) i.setValue(arg)
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Once the instance exists, the creator is never needed again.
                creator = null
                created
            }
        }
    }
}
