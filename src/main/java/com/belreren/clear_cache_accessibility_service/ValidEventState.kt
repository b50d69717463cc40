/*
 * Event categories: none, main logic, custom class name, or notification appeared or disappeared.
 */
package com.belreren.clear_cache_accessibility_service

enum class ValidEventState {
    NONE,
    MAIN_LOGIC,
    CUSTOM_CLASS_NAME_EVENT,
    NOTIFICATION_EVENT,
    NOTIFICATION_EVENT_DISAPPEARED
}
