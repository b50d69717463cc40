/*
 * One-shot UI events from the rate bar: open support email, open Google Play, or finish with a
 * RateUi.
 */
package com.telriro.premiumhelper.ui.rate

sealed class RateBarEvent {
    data class SendToSupport(val supportEmail: String, val supportVipEmail: String) : RateBarEvent()
    data class SendToGooglePlay(val withDelay: Boolean = false) : RateBarEvent()
    data class FlowCompleted(val rateUi: RateHelper.RateUi) : RateBarEvent()
}
