/*
 * Describes why an ad did not load or show as one sealed type that ad providers and callers pass
 * around. Network load failures arrive as LoadAdError carrying the SDK's numeric code.
 * getUnrecoverableError turns the known codes into the shared objects, and isUnrecoverable then
 * tells those objects apart by identity, so a LoadAdError itself is never unrecoverable. Refusals
 * by the helper's own rules are plain objects with fixed messages.
 */
package com.telriro.ads

import timber.log.Timber

/**
 * Why an ad was not loaded or shown: a refusal by the helper's own rules (premium user, capping,
 * configuration) or an error of the ad network.
 */
sealed class PhAdError(val message: String) {
    /** A failed load; the network's message tells whether it can be retried. */
    class LoadAdError(message: String, val code: Int = -1) : PhAdError(message) {
        /** The network error this failure stands for, or null when it is a plain one. */
        fun getUnrecoverableError(): PhAdError? = when (code) {
            // Example: LoadAdError("...", 3) gives NoFill. The default code -1, or any code not
            // listed here, gives null.
            CODE_NO_FILL -> NoFill
            CODE_NETWORK_ERROR -> NetworkError
            CODE_TIMEOUT -> NetworkTimeout
            CODE_NO_NETWORK -> NoNetwork
            else -> null
        }
    }

    /**
     * Keeps the SDK's code, or -1 when none is given.
     */
    class ShowAdError(message: String, val code: Int = -1) : PhAdError(message)

    object NoFill : PhAdError("No fill")
    object NetworkError : PhAdError("Network error")
    object NoNetwork : PhAdError("No network connection")
    object NetworkTimeout : PhAdError("Network timeout")
    object FullscreenAdNotReady : PhAdError("Fullscreen ad is not ready")
    object FullscreenAdAlreadyInProgress : PhAdError("Fullscreen ad already in progress")
    object EmptyAdUnitId : PhAdError("Empty ad unit id")
    object ForbiddenByConfiguration : PhAdError("Ad forbidden by configuration")
    object ForbiddenByAdFraud : PhAdError("Ad forbidden by ad fraud prevention")
    object NoCappingTimePassed : PhAdError("Capping time not passed")
    object AppIsInBackground : PhAdError("App is in background")
    object NoBackgroundThresholdTimePassed : PhAdError("Background threshold time not passed")
    object UserIsPremium : PhAdError("User is premium")

    /** No fill and the network errors stay until the network changes: waiting for them is pointless. */
    fun isUnrecoverable(): Boolean = this === NoFill || this === NetworkError || this === NoNetwork || this === NetworkTimeout

    /**
     * With tag "[InterstitialManager]" and AdType.INTERSTITIAL, this logs "[InterstitialManager]
     * interstitial error: No fill".
     */
    fun trackError(tag: String, adType: AdType) {
        Timber.e("$tag ${adType.name.lowercase()} error: $message")
    }

    /**
     * Gives, for example, "NoFill(No fill)", using the simple name of the runtime class.
     */
    override fun toString() = "${javaClass.simpleName}($message)"

    companion object {
        const val CODE_NO_FILL = 3
        const val CODE_NETWORK_ERROR = 2
        const val CODE_TIMEOUT = 10
        const val CODE_NO_NETWORK = 11

        /**
         * An exception without a message falls back to its class name, so IllegalStateException()
         * becomes ShowAdError("IllegalStateException") with code -1.
         */
        fun fromException(e: Exception): PhAdError = ShowAdError(e.message ?: e.javaClass.simpleName)
    }
}
