// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which asks Google's consent servers: here the device is outside the regions that need a consent
// form, so consent is not required and no form is shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        /**
         * The tag is dropped here, while the UMP builder passes it on with the consent request.
         */
        fun setTagForUnderAgeOfConsent(tag: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

interface ConsentInformation {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    val consentStatus: Int
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
    fun canRequestAds(): Boolean
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    )
    fun reset()
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: FormError?)
}

object UserMessagingPlatform {
    private val information = object : ConsentInformation {
        private var status = ConsentInformation.ConsentStatus.UNKNOWN
        override val consentStatus get() = status
        override val privacyOptionsRequirementStatus
            get() = if (status == ConsentInformation.ConsentStatus.UNKNOWN) ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
            else ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED

        override fun canRequestAds() = status == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
            status == ConsentInformation.ConsentStatus.OBTAINED

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener,
        ) {
            // Every update ends NOT_REQUIRED, whatever the activity or parameters, so
            // canRequestAds turns true; the real SDK sets the status from the server's answer.
            status = ConsentInformation.ConsentStatus.NOT_REQUIRED
            activity.runOnUiThread { onSuccess.onConsentInfoUpdateSuccess() }
        }

        override fun reset() {
            status = ConsentInformation.ConsentStatus.UNKNOWN
        }
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) {
        activity.runOnUiThread { listener.onConsentFormDismissed(null) }
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) {
        activity.runOnUiThread { listener.onConsentFormDismissed(FormError(1, "Privacy options form is not required")) }
    }
}
