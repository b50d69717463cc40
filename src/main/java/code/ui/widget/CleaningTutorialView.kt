/*
 * Builds its whole content in code: a centered column of title text, message text and an OK button
 * over a colored background. showTutorial only makes it visible; the button hides it and then
 * calls whichever listener setOnCloseListener last set, if any.
 */
package code.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.belreren.R

/**
 * Full-screen explanation over the cleaning screen of why the cleaning needs its permissions. It
 * stays hidden until showTutorial(); its button hides it again and tells the close listener.
 */
class CleaningTutorialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var onCloseListener: (() -> Unit)? = null

    init {
        visibility = View.GONE
        // As a clickable view it consumes touches while visible, so taps do not reach the screen
        // underneath.
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.bg_clear_tutorial))
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(AppCompatTextView(context).apply {
                setText(R.string.text_clearing_permissions_dialog_title)
                gravity = Gravity.CENTER
            })
            addView(AppCompatTextView(context).apply {
                setText(R.string.text_clearing_permissions_dialog_message)
                gravity = Gravity.CENTER
            })
            addView(AppCompatButton(context).apply {
                setText(R.string.btn_ok)
                setOnClickListener { close() }
            })
        }
        // Full width and only as tall as its text and button, centered in the frame.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnCloseListener(listener: () -> Unit) {
        onCloseListener = listener
    }

    fun showTutorial() {
        visibility = View.VISIBLE
    }

    private fun close() {
        // Hidden before the listener runs, so the listener finds the view already gone and may
        // show it again.
        visibility = View.GONE
        onCloseListener?.invoke()
    }
}
