/*
 * Four states: disabled, enabled, or performing the clear-cache or force-stop action.
 */
package com.belreren.clear_cache_accessibility_service

enum class ClearCacheAccessibilityState {
    DISABLED,
    ENABLED,
    CLEAR_CACHE_ACTION,
    FORCE_STOP_ACTION
}
