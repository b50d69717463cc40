/*
 * Builds each event into a Firebase bundle and logs it. configure sets the name prefix, and start
 * creates the session id that trackEventWithSession adds. Each counter of an event is incremented
 * in shared preferences before its capped count goes into the bundle. User properties go both to
 * the local repository and to Firebase.
 */
package com.telriro.blytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.telriro.blytics.model.Counter
import com.telriro.blytics.model.Event
import java.util.UUID

/**
 * Sends events to Firebase Analytics: adds the app's prefix, the event's counters (how often it
 * happened, counted up to their threshold), the session id and the user properties.
 */
class BLytics(private val context: Context) {
    private val analytics = FirebaseAnalytics.getInstance(context)
    private val properties = PropertiesRepositoryImpl(context)
    private val counters = SharedPrefsCounterRepository(context)
    private var prefix: String = ""
    private var debug = false
    private var sessionId: String? = null

    fun configure(analyticsPrefix: String?, isDebugMode: Boolean) {
        // A null prefix becomes empty, which turns prefixing off in send.
        prefix = analyticsPrefix.orEmpty()
        debug = isDebugMode
    }

    fun setUserId(userId: String?) = analytics.setUserId(userId)

    fun start() {
        // Each start call makes a new random id; before the first call no session id is sent.
        sessionId = UUID.randomUUID().toString()
    }

    fun <T> setUserProperty(name: String, value: T) {
        properties.setUserProperty(name, value)
        // Firebase receives the value's string form, or null for a null value.
        analytics.setUserProperty(name, value?.toString())
    }

    fun trackEvent(event: Event) = send(event, withSession = false)

    fun trackEventWithSession(event: Event) = send(event, withSession = true)

    private fun send(event: Event, withSession: Boolean) {
        val bundle = Bundle()
        // Every parameter value is sent as a string, so 3 becomes "3".
        event.params.forEach { (key, value) -> bundle.putString(key, value.toString()) }
        event.counters.forEach { counter ->
            val current = counters.incrementCounter(counter.group, counter.key, counter.threshold)
            // The bundle value stops at the threshold: with threshold 5, a sixth event still sends
            // 5.
            bundle.putInt(counter.key, minOf(current.count, counter.threshold))
        }
        if (withSession) sessionId?.let { bundle.putString("session_id", it) }
        // With prefix "ph" and usePrefix set, "App_start" is logged as "ph_App_start"; otherwise
        // the name goes out unchanged.
        analytics.logEvent(if (event.usePrefix && prefix.isNotEmpty()) prefix + "_" + event.name else event.name, bundle)
    }

    private class SharedPrefsCounterRepository(context: Context) : CounterRepository() {
        private val prefs = context.getSharedPreferences("com.telriro.blytics.counters", Context.MODE_PRIVATE)

        override fun queryCounter(group: String, key: String): Counter? {
            val name = Counter.joinKeys(group, key)
            // No stored count means this counter has never been saved.
            if (!prefs.contains(name)) return null
            return Counter(group, key, prefs.getInt("$name.threshold", 0)).apply { count = prefs.getInt(name, 0) }
        }

        override fun save(counter: Counter) {
            val name = counter.fullKey
            // Count and threshold are written in one edit, with the threshold under the count's
            // key plus ".threshold".
            prefs.edit().putInt(name, counter.count).putInt("$name.threshold", counter.threshold).apply()
        }
    }
}
