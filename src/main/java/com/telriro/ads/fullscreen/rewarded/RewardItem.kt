/*
 * Immutable value describing one earned reward: its type label and amount.
 */
package com.telriro.ads.fullscreen.rewarded

data class RewardItem (
    val rewardType: String,
    val amount: Int,
)
