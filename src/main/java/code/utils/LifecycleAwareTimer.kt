/*
 * Counts down on the main thread to the wall-clock time timeOut, but only while the callback's
 * lifecycle is started. start() registers the observer, onStart posts the first tick, onStop halts
 * ticking, and onDestroy cancels and unregisters. Each tick reads the clock again, so time spent
 * stopped still counts down.
 */
package code.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Counts down on the main thread to the wall-clock time timeOut, ticking once a second while the
 * callback's lifecycle is started; cancelled when that lifecycle is destroyed.
 */
class LifecycleAwareTimer(
    private val timeOut: Long,
    private val callback: TimerCallback,
    private val interval: Long = 1000L,
) : DefaultLifecycleObserver {

    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var finished = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val left = timeOut - System.currentTimeMillis()
            if (left <= 0L) {
                finished = true
                stopTicking()
                callback.onTimeOut()
                return
            }
            callback.onTick(left)
            handler.postDelayed(this, interval)
        }
    }

    fun start() {
        callback.getLifecycle().addObserver(this)
    }

    fun cancel() {
        stopTicking()
        callback.getLifecycle().removeObserver(this)
    }

    private fun stopTicking() {
        running = false
        handler.removeCallbacks(tick)
    }

    override fun onStart(owner: LifecycleOwner) {
        // The flags stop a second start from adding a second tick chain, and stop a finished timer
        // from starting again. For example, a timer at 10 000 ms left reports 10 000, then about 9
        // 000.
        if (finished || running) return
        running = true
        handler.post(tick)
    }

    override fun onStop(owner: LifecycleOwner) = stopTicking()

    override fun onDestroy(owner: LifecycleOwner) = cancel()
}
