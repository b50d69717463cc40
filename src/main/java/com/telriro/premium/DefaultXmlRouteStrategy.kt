/*
 * Maps each screen type to a fixed activity intent and never returns null, which lets it close a
 * strategy chain.
 */
package com.telriro.premium

import android.content.Context
import android.content.Intent
import com.telriro.premium.base.relaunch.RelaunchActivity
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premium.delegate.PremiumScreenType

/**
 * Default strategy that handles XML-based screens
 */
internal class DefaultXmlRouteStrategy : PremiumRouteStrategy {
    override fun createIntent(
        context: Context,
        screenType: PremiumScreenType,
        source: String?
    ): Intent? {
        return when (screenType) {
            PremiumScreenType.RELAUNCH -> {
                Intent(context, RelaunchActivity::class.java).apply {
                    // The source, possibly null, is forwarded only for the relaunch screen, under
                    // the extra key "source".
                    putExtra("source", source)
                }
            }
            PremiumScreenType.START_LIKE_PRO -> {
                // No source extra is added here, so any source passed for this screen is dropped.
                Intent(context, StartLikeProActivity::class.java)
            }
        }
    }
}
