/*
 * Contract for reaching support from an Activity: email to the support or VIP address, a prefilled
 * message, or a general support screen.
 */
package com.telriro.premiumhelper.support

import android.app.Activity

interface ContactSupportApi {

    fun sendSupportEmail(activity: Activity, email: String, emailVip: String)

    fun sendSupportMessage(activity: Activity, email: String, emailVip: String, message: String)

    fun openSupport(activity: Activity)
}
