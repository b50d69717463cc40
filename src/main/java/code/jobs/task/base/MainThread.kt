/*
 * Hides the concrete RxJava Scheduler behind an interface the tasks depend on.
 */
package code.jobs.task.base

import io.reactivex.Scheduler

/** The thread tasks deliver their results on. */
interface MainThread {
    fun getScheduler(): Scheduler
}
