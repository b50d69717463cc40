/*
 * Holds one log category string, reached from Java through a @JvmStatic function.
 */
package code.utils.consts

/** Categories of the custom log records. */
interface LogCategory {
    companion object {
        @JvmStatic fun getAcceleration(): String = "acceleration"
    }
}
