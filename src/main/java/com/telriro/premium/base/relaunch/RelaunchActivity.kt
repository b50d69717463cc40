package com.telriro.premium.base.relaunch

import androidx.activity.viewModels
import com.telriro.premium.base.PremiumActivity

class RelaunchActivity : PremiumActivity<RelaunchViewModel>() {
    /**
     * Created lazily on first access and kept across configuration changes. The default factory
     * supplies the Application and SavedStateHandle constructor arguments.
     */
    private val viewModel: RelaunchViewModel by viewModels()

    override fun getViewModel(): RelaunchViewModel = viewModel
}
