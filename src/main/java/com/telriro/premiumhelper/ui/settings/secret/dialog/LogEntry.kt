/*
 * Holds one immutable debug log record: time, kind, optional screen, text and optional tint.
 * `toString` renders a one-line summary.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal data class LogEntry(
    val timestamp: Long,
    val type: LogEntryType,
    val screenName: String? = null,
    val title: String,
    val details: String,
    @ColorInt val tintColor: Int? = null
) {
    override fun toString(): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val timeStr = sdf.format(Date(timestamp))
        // With a null `screenName` the result is like `[14:03:07] Title`; with screen `Main` it is
        // `[14:03:07][Main] Title`, with no space before the bracket. The time uses the default
        // zone and locale.
        val screenSuffix = screenName?.let { "[${it}]" } ?: ""
        return "[$timeStr]$screenSuffix $title"
    }
}
