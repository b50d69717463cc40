/*
 * Runs each submitted command on a fixed pool of eight threads, queuing extra commands until a
 * thread is free.
 */
package code.jobs.task.base

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ThreadExecutor : Executor {

    companion object {
        private const val MAX_THREAD_POOL_COUNT = 8
    }

    private val service = Executors.newFixedThreadPool(MAX_THREAD_POOL_COUNT)


    override fun execute(command: Runnable) {
        service.execute(command)
    }

}
