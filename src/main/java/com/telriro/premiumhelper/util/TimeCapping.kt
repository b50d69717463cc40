/*
 * Compares the time since lastTime with a capping length re-read from a lambda on every call.
 * Instances come from get, which scales seconds to milliseconds unless isMillis, or from
 * ofMinutes; lastTime lives in memory only, so keeping it across restarts is up to the caller.
 */
package com.telriro.premiumhelper.util

/**
 * Lets an action run at most once per capping period. The period is read on each check, so a
 * changed remote value applies at once; lastTime is when the action last ran (0: never).
 */
class TimeCapping private constructor(
    private val cappingMillis: () -> Long,
    private var lastTime: Long,
) {
    /**
     * With lastTime 0 the difference is the whole clock value, so a new instance allows the action
     * at once.
     */
    fun canShowAd(): Boolean = System.currentTimeMillis() - lastTime >= cappingMillis()

    fun getRemainingTimeSeconds(): Long =
        ((lastTime + cappingMillis() - System.currentTimeMillis()) / 1000).coerceAtLeast(0)

    /** The action has run now: the next one waits a full period. */
    fun update() {
        lastTime = System.currentTimeMillis()
    }

    fun reset() {
        lastTime = 0
    }

    /** Runs [action] and starts a new period when the period has passed; otherwise does nothing. */
    fun runIfAllowed(action: () -> Unit) {
        if (canShowAd()) {
            update()
            action()
        }
    }

    companion object {
        /**
         * [capping] is in seconds, or in milliseconds when [isMillis].
         */
        fun get(capping: () -> Long, lastTime: Long = 0, isMillis: Boolean = false): TimeCapping =
            TimeCapping({ if (isMillis) capping() else capping() * 1000 }, lastTime)

        fun ofMinutes(minutes: Long): TimeCapping = TimeCapping({ minutes * 60_000 }, 0)
    }
}
