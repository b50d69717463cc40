package com.lorrovia.sdk.android.multiport

import android.os.AsyncTask

import com.lorrovia.sdk.android.common.Common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ScanPortsIperfAsyncTask(private val delegate: HostAsyncResponse) : AsyncTask<Any, Void, Void>() {

    var executor: ExecutorService? = null

    /**
     * Null until doInBackground has run.
     */
    fun getExecutorService(): ExecutorService? {
        return executor
    }

    @Suppress("WRONG_CONSTANT_PARAMETER")
    override fun doInBackground(vararg params: Any?): Void? {
        // Thread count is also the chunk size: with 2 cores, 8 threads, so 20 ports become groups
        // of 8, 8 and 4, which is three tasks.
        val threadCount = (Runtime.getRuntime().availableProcessors() * 4)
        val host = params[0] as String
        val ports = params[1] as ArrayList<Int>
        executor = Executors.newFixedThreadPool(threadCount)
        val chunks = ports.chunked(threadCount)
        Common.printTestLog("Chunks: $chunks")
        chunks.forEach { portGroup ->
            try {
                executor?.execute(ScanPortsIperfRunnable(host, portGroup, delegate))
            } catch (e: Exception) {
            }
        }
        return null
    }
}
