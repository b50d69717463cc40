/*
 * saveMPEvents only writes to preferences. The in-memory set changes only when build runs, so a
 * newly saved list takes effect after the next build. Until build finds a stored set,
 * isEventAllowed lets every event through.
 */
package com.lorrovia.sdk.android

import android.content.Context

/**
 * The analytics events the reseller wants sent, as the API lists them. saveMPEvents keeps the
 * list in the app's preferences; build loads it for isEventAllowed.
 */
object MPValidator {
    private const val PREFS = "atom_mp_events"
    private const val KEY = "events"
    private var allowed: Set<String>? = null

    @JvmStatic
    fun saveMPEvents(context: Context, events: List<String>?) {
        // A null list is stored as an empty set, which blocks every event once build loads it.
        // Duplicate names collapse into one.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY, events.orEmpty().toSet()).apply()
    }

    @JvmStatic
    fun build(context: Context) {
        // A missing key leaves allowed null, which means every event is allowed. toSet gives an
        // in-memory copy of the stored set.
        allowed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY, null)?.toSet()
    }

    /** True when no list was loaded or the event is on it. */
    @JvmStatic
    fun isEventAllowed(event: String): Boolean = allowed?.contains(event) ?: true
}
