package com.telriro.premiumhelper.ui.relaunch

/**
 * How an app start's relaunch step ended: whether the paywall was skipped (premium user, first
 * start, capping) and whether the user is premium afterwards.
 */
data class RelaunchResult(val skipped: Boolean, val isPremium: Boolean)
