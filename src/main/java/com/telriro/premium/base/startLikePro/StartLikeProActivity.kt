package com.telriro.premium.base.startLikePro

import androidx.activity.viewModels
import com.telriro.premium.base.PremiumActivity

class StartLikeProActivity : PremiumActivity<StartLikeProViewModel>() {
    /**
     * Created lazily on first access and kept across configuration changes. The default factory
     * supplies the constructor arguments.
     */
    private val viewModel: StartLikeProViewModel by viewModels()

    override fun getViewModel(): StartLikeProViewModel = viewModel
}
