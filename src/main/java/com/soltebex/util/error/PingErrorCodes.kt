/*
 * Maps numeric ping error codes to fixed messages, filled once when the object is first used.
 * Codes outside 10000 to 10004 fall back to a generic message.
 */
package com.soltebex.util.error

import androidx.collection.SparseArrayCompat

object PingErrorCodes  {
    const val PING_NOT_INITIALIZED : Int = 10000
    const val PING_INVALID_HOST: Int = 10001
    const val PING_INTERRUPTED_ERROR: Int = 10002
    const val PING_INVALID_CONFIG: Int = 10003
    const val PING_ALREADY_RUNNING: Int = 10004


    /**
     * Maps int keys directly, without boxing them.
     */
    private val error_messages : SparseArrayCompat<String> = SparseArrayCompat()
    init {
        error_messages.put(PING_NOT_INITIALIZED,"Ping is not initialized")
        error_messages.put(PING_INVALID_HOST,"Host should not be null")
        error_messages.put(PING_INTERRUPTED_ERROR,"Ping interrupted")
        error_messages.put(PING_INVALID_CONFIG,"Ping configuration should not be null")
        error_messages.put(PING_ALREADY_RUNNING,"Ping is already running")
    }

    fun getErrorMessage(errorCode : Int) : String{

        val alternateErrorMessage = "Ping Checker: Unknown error"
        // For example, code 10001 returns "Host should not be null", while 42 returns the
        // unknown-error text.
        return error_messages[errorCode]?:alternateErrorMessage
    }
}
