/*
 * Wraps four raw counters and derives every display string on each read, so the strings always
 * match the numbers and nothing is cached.
 */
package com.lorrovia.sdk.android.common

import java.util.Locale

/**
 * One traffic sample of the current session: speeds in bytes per second, totals in bytes, and
 * the same values as display strings for the listeners and the status notification.
 */
data class TrafficUpdate(
    val downloadSpeed: Long,
    val uploadSpeed: Long,
    val downloadedBytes: Long,
    val uploadBytes: Long,
) {
    val sessionDownloadString: String get() = formatBytes(downloadedBytes)
    val sessionUploadString: String get() = formatBytes(uploadBytes)
    val downloadSpeedString: String get() = formatBytes(downloadSpeed) + "/s"
    val uploadSpeedString: String get() = formatBytes(uploadSpeed) + "/s"

    /** "↓ <download speed> ↑ <upload speed>", the status notification's title. */
    val notificationString: String get() = "↓ $downloadSpeedString ↑ $uploadSpeedString"

    /**
     * Below 1024 it prints whole bytes; otherwise it divides by 1024 until under 1024 or at TB,
     * keeping one decimal: 1536 gives 1.5 KB, 1023 gives 1023 B.
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
