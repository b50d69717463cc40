/*
 * Buffers analytics events until the BLytics tracker has been configured and started, then
 * forwards them to it. Each event is built and sent to the debug logger at once on the caller's
 * thread. It is then added to a queue in a coroutine on the injected scope. Once init has run it
 * drains the queue, and every later enqueue drains it as well. The queue and the initialized flag
 * are shared state that is touched under the mutex, so events logged before init are delivered in
 * queue order after start.
 */
package com.telriro.analytics

import android.app.Application
import com.telriro.blytics.BLytics
import com.telriro.blytics.model.Event
import com.telriro.premiumhelper.app_utils.ExternalUtils
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AnalyticsEngine internal constructor(
    private val application: Application,
    private val utils: ExternalUtils,
    private val debugDataLogger: DebugDataLogger,
    private val scope: CoroutineScope
) {
    /**
     * Set only by init, after blytics.start() returns; it decides whether an enqueue flushes at
     * once.
     */
    private var initialized = false
    private var blytics: BLytics = BLytics(application)
    /**
     * FIFO of events waiting for delivery; accessed only while holding mutex.
     */
    private val eventQueue = ArrayDeque<QueuedEvent>()
    private val mutex = Mutex()

    /**
     * withSession picks trackEventWithSession or trackEvent at flush time.
     */
    private data class QueuedEvent(val event: Event, val withSession: Boolean)

    /**
     * days_since_install and event_timestamp are fixed when the event is created, not when it is
     * delivered.
     */
    private fun createEvent(name: String, usePrefix: Boolean, params: Map<String, Any>): Event {
        val event = com.telriro.blytics.model.Event(name, usePrefix)
            .addParam("days_since_install", utils.getDaysSinceInstall(application))
            .addParam("event_timestamp", System.currentTimeMillis())
            .addCounter("occurrence", 2)
        // Caller params are added after the built-in ones, so a caller key "event_timestamp"
        // replaces the generated timestamp.
        event.params.putAll(params)
        return event
    }

    /**
     * Callers hold mutex, so no other coroutine changes the queue during this loop, and it ends
     * only when the queue is empty.
     */
    private fun flushEvents() {
        while (true) {
            val queuedEvent = eventQueue.removeFirstOrNull() ?: break
            val event = queuedEvent.event
            if (queuedEvent.withSession) {
                blytics.trackEventWithSession(event)
            } else {
                blytics.trackEvent(event)
            }
        }
    }

    suspend fun init(userId: String?, analyticsPrefix: String?, isDebugMode: Boolean) {
        mutex.withLock {
            if (initialized) {
                return
            }
        }

        blytics.configure(analyticsPrefix, isDebugMode)
        blytics.setUserId(userId)

        // While start runs on the main thread, events keep queueing because initialized is still
        // false.
        withContext(Dispatchers.Main) {
            blytics.start()
        }
        // Setting the flag and draining in one locked block means a concurrent enqueue is either
        // drained here or sees initialized as true and drains itself.
        mutex.withLock {
            initialized = true
            flushEvents()
        }
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun logEvent(name: String, params: Map<String, Any> = emptyMap(), withSession: Boolean = true) {
        sendEventWithExtraGlobalCounters(name, emptyList(), params, withSession);
    }

    fun sendEventWithExtraGlobalCounters(
        name: String,
        extraGlobalCounters: List<String>,
        params: Map<String, Any> = emptyMap(),
        withSession: Boolean = true
    ) {
        val event = createEvent(name, true, params)

        // Each extra name becomes a counter with the same argument as occurrence.
        for (globalCounter in extraGlobalCounters) {
            event.addCounter(globalCounter, 2)
        }

        // The debug logger sees the event right away, even before init.
        debugDataLogger.logEvent(event.name, event.params.toString())

        // Enqueueing is asynchronous, so this call returns without waiting for delivery.
        scope.launch {
            mutex.withLock {
                eventQueue.add(QueuedEvent(event, withSession))
                if (isInitialized()) {
                    flushEvents()
                }
            }
        }
    }

    /**
     * Sets a user property.
     */
    fun <T> setUserProperty(name: String, value: T) {
        // Goes straight to blytics without queueing, unlike events.
        blytics.setUserProperty(name, value)
    }
}
