/*
 * Supplies the Android main-thread RxJava scheduler as this MainThread implementation.
 */
package code.jobs.task.base

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class UIThread : MainThread {

    override fun getScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
}
