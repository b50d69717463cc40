/*
 * Draws a rounded rectangle as a spotlight shape, centred on the target point, scaled by the
 * animated value and shifted by a fixed offset.
 */
package code.ui.tutorial

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

import com.takusemba.spotlight.shape.Shape

class Rectangle(private val height: Float,
                private val width: Float,
                private val offsetX: Float = 0f,
                private val offsetY: Float = 0f,
                private val radius: Float = height / 6f
) : Shape {

    /**
     * Only the half-extents scale with value; the radius does not. With width 100, value 0.5,
     * point.x 200 and offsetX 10, left is 185 and right is 235.
     */
    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        val left = point.x - width * value / 2 + offsetX
        val top = point.y - height * value / 2 + offsetY
        val right = point.x + width * value / 2 + offsetX
        val bottom = point.y + height * value / 2 + offsetY
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint)
    }
}
