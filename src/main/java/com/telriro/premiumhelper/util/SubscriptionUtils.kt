/*
 * Finds the first "trial<digits>d" in a product id, in any case and with an optional _ or - on
 * either side of the digits. A number with no matching constant gives NONE just like an id without
 * a trial: "sub_trial_7d" gives SEVEN_DAYS, "sub_trial_14d" gives NONE.
 */
package com.telriro.premiumhelper.util

/**
 * Subscription facts read from a product id: the helper's product ids name their free trial
 * ("..._trial_7d").
 */
object SubscriptionUtils {
    enum class FreeTrialPeriod(val days: Int) { NONE(0), THREE_DAYS(3), SEVEN_DAYS(7), THIRTY_DAYS(30) }

    private val trialPattern = Regex("trial[_-]?(\\d+)[_-]?d", RegexOption.IGNORE_CASE)

    fun getFreeTrialPeriod(productId: String): FreeTrialPeriod {
        val days = trialPattern.find(productId)?.groupValues?.get(1)?.toIntOrNull() ?: return FreeTrialPeriod.NONE
        return FreeTrialPeriod.entries.firstOrNull { it.days == days } ?: FreeTrialPeriod.NONE
    }
}
