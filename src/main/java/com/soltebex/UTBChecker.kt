package com.soltebex

/**
 * Use [stopAllActiveSession] method to stop the ping.
 */
interface UTBChecker {

    /**
     * It stops all the active session of the ping.
     */
    fun stopAllActiveSession()
}
