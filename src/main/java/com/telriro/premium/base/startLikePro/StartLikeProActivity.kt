/*
 * Supplies the shared premium screen with a StartLikeProViewModel, which viewModels() creates
 * lazily.
 */
package com.telriro.premium.base.startLikePro

import androidx.activity.viewModels
import com.telriro.premium.base.PremiumActivity

class StartLikeProActivity : PremiumActivity() {
    override val viewModel: StartLikeProViewModel by viewModels()
}
