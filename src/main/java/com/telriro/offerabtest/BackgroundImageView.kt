package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telriro.premiumhelper.PremiumHelper

class BackgroundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        // The offer style is read once, at construction. A view that already exists keeps its
        // image.
        setupImage(PremiumHelper.Companion.getInstance().getOfferAbTestManager().getOfferStyle().getBackgroundImage())
    }

    private fun setupImage(imageRes: Int?) {
        // A null resource skips setImageResource, so any image set in the layout stays.
        imageRes?.let { resId ->
            try {
                setImageResource(resId)
                this.drawable?.isAutoMirrored = true
            } catch (exception: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
                exception.printStackTrace()
            }
        }
    }
}
