/*
 * A view that fills its whole area with a vertical gradient of one color whose alpha changes from
 * top to bottom. init reads gradientColor and gradientStyle from the XML attributes, defaulting to
 * gradient_default_color and SOFT_FADE. onSizeChanged builds the shader for the current height,
 * and onDraw paints a rectangle the size of the view with it. The gradient spans from 0 to the
 * height at the time it was built, so the shader has to be rebuilt whenever the height changes.
 */
package com.telriro.offerabtest

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.telriro.premiumhelper.R

class GradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        style = Paint.Style.FILL
    }
    /**
     * A plain int read from XML; values other than the five constants give no shader in
     * getGradient.
     */
    private var gradientStyle = SOFT_FADE

    @ColorInt
    private var defaultColor: Int = ContextCompat.getColor(context, R.color.gradient_default_color)

    @ColorInt
    private var color: Int = defaultColor

    private var path: Path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // rewind clears the path but keeps its storage, so the same Path is reused on every draw.
        path.rewind()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CCW)
        canvas.drawPath(path, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // If the style matches no constant, the paint keeps no shader and the rectangle is drawn
        // in the paint's own color.
        getGradient()?.let {
            paint.shader = it
        }
    }

    private fun getGradient(): LinearGradient? {
        return when (gradientStyle) {
            FADE_UP -> createFadeUpGradient()
            FADE_DOWN -> createFadeDownGradient()
            SOFT_FADE -> createSoftFadeGradient()
            MID_FADE -> createMidFadeGradient()
            LATE_FADE -> createLateFadeGradient()
            else -> null
        }
    }

    private fun createFadeUpGradient(): LinearGradient {
        val colors = intArrayOf(
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x7F),
            ColorUtils.setAlphaComponent(color, 0xCC),
            ColorUtils.setAlphaComponent(color, 0xFF),
            ColorUtils.setAlphaComponent(color, 0xFF)
        )
        val positions = floatArrayOf(0.0f, 0.55f, 0.70f, 0.75f, 0.85f, 0.100f)
        return LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    }

    private fun createFadeDownGradient(): LinearGradient {
        // The reverse of the other styles' alphas: fully opaque at the top, fading to transparent
        // toward the bottom.
        val colors = intArrayOf(
            ColorUtils.setAlphaComponent(color, 0xFF),
            ColorUtils.setAlphaComponent(color, 0xFF),
            ColorUtils.setAlphaComponent(color, 0xCC),
            ColorUtils.setAlphaComponent(color, 0x7F),
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x00)
        )
        val positions = floatArrayOf(0f, 0.150f, 0.250f, 0.30f, 0.450f, 0.100f)
        return LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    }

    private fun createSoftFadeGradient(): LinearGradient {
        val colors = intArrayOf(
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x7F),
            ColorUtils.setAlphaComponent(color, 0xCC),
            ColorUtils.setAlphaComponent(color, 0xFF),
            ColorUtils.setAlphaComponent(color, 0xFF)
        )
        // For a 200 px tall view: transparent down to y 30, half opaque (0x7F) at y 50, 80% at y
        // 70 and fully opaque from y 100 to the bottom.
        val positions = floatArrayOf(0f, 0.150f, 0.25f, 0.350f, 0.50f, 1.00f)
        return LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    }

    private fun createMidFadeGradient(): LinearGradient {
        val colors = intArrayOf(
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x7F),
            ColorUtils.setAlphaComponent(color, 0xCC),
            ColorUtils.setAlphaComponent(color, 0xFF),
            ColorUtils.setAlphaComponent(color, 0xFF)
        )
        // Same alphas as the soft fade with the stops pushed down, so full opacity is reached at
        // 65% of the height instead of 50%.
        val positions = floatArrayOf(0f, 0.200f, 0.350f, 0.50f, 0.650f, 1.00f)
        return LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    }

    private fun createLateFadeGradient(): LinearGradient {
        val colors = intArrayOf(
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x00),
            ColorUtils.setAlphaComponent(color, 0x7F),
            ColorUtils.setAlphaComponent(color, 0xCC),
            ColorUtils.setAlphaComponent(color, 0xFF),
            ColorUtils.setAlphaComponent(color, 0xFF)
        )
        // Compared with the mid fade, this stays transparent until 25% instead of 20% and reaches
        // 80% at 45% instead of 50%, with full opacity at 65% in both.
        val positions = floatArrayOf(0f, 0.250f, 0.350f, 0.450f, 0.650f, 1.00f)
        return LinearGradient(0f, 0f, 0f, height.toFloat(), colors, positions, Shader.TileMode.CLAMP)
    }

    companion object {
        const val SOFT_FADE = 1
        const val LATE_FADE = 2
        const val MID_FADE = 3
        const val FADE_DOWN = 4
        const val FADE_UP = 5
    }

    init {
        // This init runs after the property initializers above it, so defaultColor is already set
        // when used as the fallback. With no attrs, the view keeps the default color and
        // SOFT_FADE.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.GradientView).apply {
                color = getColor(R.styleable.GradientView_gradientColor, defaultColor)
                gradientStyle = getInt(R.styleable.GradientView_gradientStyle, SOFT_FADE)
                // The TypedArray is recycled after both reads and must not be read after this.
                recycle()
            }
        }
    }

}
