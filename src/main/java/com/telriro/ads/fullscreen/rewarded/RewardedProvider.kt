/*
 * Base for rewarded ad providers that holds at most one reward earned during a show. The reward is
 * delivered on dismissal rather than when it is earned, and it is cleared after delivery so it
 * fires only once.
 */
package com.telriro.ads.fullscreen.rewarded

import com.telriro.ads.fullscreen.FullscreenAdProvider
import kotlinx.coroutines.CoroutineScope

internal abstract class RewardedProvider<AdType>(phScope: CoroutineScope) :
    FullscreenAdProvider<AdType, RewardedAdRequestCallback>(phScope){

    private val logTag = "[RewardedManager]"
    private var pendingReward: RewardItem? = null

    override fun getAdTag(): String {
        return logTag
    }

    /**
     * Always reports dismissal first and only then reports a reward, if one was remembered, so
     * callers see onAdDismissed before onRewardEarned.
     */
    protected fun dispatchPendingReward(requestCallback: RewardedAdRequestCallback) {
        requestCallback.onAdDismissed()
        pendingReward?.let {
            requestCallback.onRewardEarned(it)
            pendingReward = null
        }
    }

    /**
     * A second reward before dismissal overwrites the first, so only the latest reward is
     * delivered.
     */
    protected fun rememberReward(reward: RewardItem) {
        pendingReward = reward
    }
}
