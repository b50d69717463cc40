/*
 * Callers branch on the subtype; Error keeps only the message of the UMP failure.
 */
package com.telriro.premiumhelper.consent

/** The user's ad consent after the consent step: not needed, given/handled, or the step failed. */
sealed class ConsentResult {
    object NotRequired : ConsentResult()
    object Obtained : ConsentResult()
    class Error(val message: String) : ConsentResult()
}
