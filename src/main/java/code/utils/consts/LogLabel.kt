/*
 * Holds one log label string, reached from Java through a @JvmStatic function.
 */
package code.utils.consts

/** Labels of the custom log records. */
interface LogLabel {
    companion object {
        @JvmStatic fun getOpenAccelerationDetail(): String = "open_acceleration_detail"
    }
}
