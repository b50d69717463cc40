/*
 * Defines a callback for analytics events. Implementers receive an event name, an optional
 * AtomException and optional connection details, and the companion object holds the event names.
 */
package com.lorrovia.sdk.android

import com.lorrovia.core.exceptions.AtomException

interface EventListener {

    /**
     * Runtime retention keeps this marker visible to reflection. It tags the event parameter as
     * holding one of the names below, but the compiler does not restrict the strings passed.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AtomAnalyticsEvent

    fun onAnalyticsEvent(@AtomAnalyticsEvent event: String, atomException: AtomException?, connectionDetails: ConnectionDetails?)

    companion object {
        // Each value equals its constant's own name, so an implementer can match the event string
        // with a when over these constants.
        const val AnalyticsConnectedEvent = "AnalyticsConnectedEvent"
        const val AnalyticsDisconnectedEvent = "AnalyticsDisconnectedEvent"
        const val AnalyticsPausedEvent = "AnalyticsPausedEvent"
        const val AnalyticsCancelledEvent = "AnalyticsCancelledEvent"
        const val AnalyticsResumeEvent = "AnalyticsResumeEvent"
        const val AnalyticsUnableToConnectEvent = "AnalyticsUnableToConnectEvent"
        const val AnalyticsUnableToBrowseEvent = "AnalyticsUnableToBrowseEvent"
        const val AnalyticsConnectEvent = "AnalyticsConnectEvent"
        const val AnalyticsApiErrorEvent = "AnalyticsApiErrorEvent"
        const val AnalyticsVPNAttemptFailed = "AnalyticsVPNAttemptFailed"
        const val AnalyticsCancelFailedEvent = "AnalyticsCancelFailedEvent"
        const val AnalyticsVPNConnectedSpeed = "AnalyticsVPNConnectedSpeed"
        const val AnalyticsRecommendedLocationEvent = "AnalyticsRecommendedLocationEvent"
    }
}
