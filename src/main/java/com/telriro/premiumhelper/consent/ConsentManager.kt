/*
 * Runs Google's User Messaging Platform consent step and keeps its outcome in a
 * CompletableDeferred. requestConsent updates the consent info, lets UMP show the form when
 * required, and completes the deferred from the form callback or from the update's failure.
 * awaitConsentResult suspends until then, and the privacy options form can be shown again later.
 */
package com.telriro.premiumhelper.consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CompletableDeferred

/**
 * Ad consent through Google's User Messaging Platform: asks for the consent state (showing the
 * form where one is required) and keeps the result for those waiting on it.
 */
class ConsentManager(context: Context) {
    private val information = UserMessagingPlatform.getConsentInformation(context)
    private val result = CompletableDeferred<ConsentResult>()

    /** Runs the consent step once, from the first screen that can show the form. */
    fun requestConsent(activity: Activity, onDone: (ConsentResult) -> Unit = {}) {
        // Once a result exists, later calls answer from it without contacting UMP; a call made
        // while a request is still running starts another request, and complete keeps the first
        // result.
        if (result.isCompleted) return onDone(result.getCompleted())
        information.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                val consent = when {
                    error != null -> ConsentResult.Error(error.message)
                    // With no error, NOT_REQUIRED gives NotRequired and any other status counts as
                    // Obtained.
                    information.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentResult.NotRequired
                    else -> ConsentResult.Obtained
                }
                result.complete(consent)
                onDone(consent)
            }
        }, { error ->
            val consent = ConsentResult.Error(error.message)
            result.complete(consent)
            onDone(consent)
        })
    }

    /**
     * Suspends until requestConsent completes the result, and never resumes if requestConsent is
     * never called.
     */
    suspend fun awaitConsentResult(): ConsentResult = result.await()

    /** The settings row for consent is shown only where the user can change consent later. */
    fun isConsentRequired(): Boolean =
        information.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun showConsentDialog(activity: Activity, onDone: () -> Unit = {}) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { onDone() }
    }
}
