/*
 * Fixed set of rate-prompt contexts, each with a string name.
 */
package com.telriro.premiumhelper.ui.rate

sealed class RateContext(
    val name: String,
) {
    data object FromHappyMoment : RateContext("happy_moment")
    data object FromRelaunch : RateContext("relaunch")
}
