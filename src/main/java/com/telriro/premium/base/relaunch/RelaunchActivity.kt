/*
 * Supplies the shared premium screen with a RelaunchViewModel, which viewModels() creates lazily.
 */
package com.telriro.premium.base.relaunch

import androidx.activity.viewModels
import com.telriro.premium.base.PremiumActivity

class RelaunchActivity : PremiumActivity() {
    override val viewModel: RelaunchViewModel by viewModels()
}
