/*
 * A bounded first-in-first-out log of name and params pairs: at capacity each new event evicts the
 * oldest, and both methods lock the instance so a read gets a consistent copy.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

/**
 * Keeps the last analytics events for the debug screens.
 */
class DebugDataLogger(private val capacity: Int = 200) {
    private val events = ArrayDeque<Pair<String, String>>()

    @Synchronized
    fun logEvent(name: String, params: String) {
        if (events.size == capacity) events.removeFirst()
        events.addLast(name to params)
    }

    @Synchronized
    fun getEvents(): List<Pair<String, String>> = events.toList()
}
