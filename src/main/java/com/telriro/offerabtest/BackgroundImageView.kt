package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.google.firebase.crashlytics.FirebaseCrashlytics

class BackgroundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        // The app has no offer A/B test (no offer style): the default style sets no image, so the
        // layout's image stays.
        setupImage(null)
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
