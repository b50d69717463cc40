/*
 * Lists the kinds of log entry, each with a fixed integer id from 0 to 2.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

internal enum class LogEntryType(val id: Int) {
    ANALYTICS(0),
    NETWORK(1),
    ADS(2)
}
