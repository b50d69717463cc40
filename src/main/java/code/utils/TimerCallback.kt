/*
 * Defines what a LifecycleAwareTimer calls on each tick and at timeout, and whose lifecycle it
 * follows.
 */
package code.utils

import androidx.lifecycle.Lifecycle

/** Receives the ticks of a LifecycleAwareTimer; the timer lives as long as getLifecycle(). */
interface TimerCallback {
    /** Time left in milliseconds, once a second. */
    fun onTick(time: Long)

    fun onTimeOut()

    fun getLifecycle(): Lifecycle
}
