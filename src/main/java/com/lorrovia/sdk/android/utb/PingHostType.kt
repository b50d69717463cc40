/*
 * Declares the same three constants, in the same order, as UtbPingHostType.
 */
package com.lorrovia.sdk.android.utb

/** The SDK's own name for the pinged host's kind, mapped one to one from the ping library's. */
enum class PingHostType {
    LOCAL,
    SERVER,
    NONE
}
