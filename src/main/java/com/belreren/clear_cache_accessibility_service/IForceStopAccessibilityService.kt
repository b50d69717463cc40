/*
 * Adds force-stop progress reporting: expected, real and total counts, plus the next app.
 */
package com.belreren.clear_cache_accessibility_service

interface IForceStopAccessibilityService: IAccessibilityService {
    fun showForceStopProgress(expected: Long, real: Long, total: Long, nextApp: Any)
}
