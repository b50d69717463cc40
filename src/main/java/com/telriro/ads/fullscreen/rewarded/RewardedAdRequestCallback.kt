package com.telriro.ads.fullscreen.rewarded

import com.telriro.ads.FullscreenAdRequestCallback

/**
 * Fullscreen ad request callback extended with the
 * rewarded ads specific reward event
 */
open class RewardedAdRequestCallback: FullscreenAdRequestCallback(true) {
    /**
     * Called when user earned reward for watching ad.
     */
    open fun onRewardEarned(rewardItem: RewardItem) {}
}
