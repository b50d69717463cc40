/*
 * Adds nothing to PremiumViewModel; it passes the application and saved state straight through.
 */
package com.telriro.premium.base.startLikePro

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.telriro.premium.base.PremiumViewModel

class StartLikeProViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) : PremiumViewModel(application, savedStateHandle)
