/*
 * Whether a notification is absent, has appeared, or has disappeared.
 */
package com.belreren.clear_cache_accessibility_service

enum class NotificationShowingState {
    NONE,
    STATE_APPEARED,
    STATE_DISAPPEARED
}
