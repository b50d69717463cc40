/*
 * Adds cache-size lookup, package matching and progress display, which the manager reaches by
 * casting its service.
 */
package com.belreren.clear_cache_accessibility_service

interface IClearCacheAccessibilityService: IAccessibilityService {
    fun showClearCacheProgress(expected: Long, real: Long, total: Long, nextApp: Any)
    fun getAppCacheSize(app: Any?): Long
    fun findAppByPackage(list: List<Any>, name: String): Any?
}
