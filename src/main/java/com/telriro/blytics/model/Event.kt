/*
 * A mutable builder; addParam and addCounter return the same Event so calls can be chained.
 */
package com.telriro.blytics.model

/**
 * An analytics event: its name (given the app's prefix when usePrefix), its parameters, and the
 * counters whose running count goes with it (up to their threshold).
 */
class Event(val name: String, val usePrefix: Boolean) {
    /**
     * Keeps insertion order, and adding a key again replaces its value.
     */
    val params: MutableMap<String, Any> = linkedMapOf()
    val counters: MutableList<Counter> = mutableListOf()

    fun addParam(key: String, value: Any): Event = apply { params[key] = value }

    /**
     * The counter's group is the event's name.
     */
    fun addCounter(key: String, threshold: Int): Event = apply { counters += Counter(name, key, threshold) }
}
