/*
 * Turns the touch stream of a view into four directional swipe callbacks. onTouch passes every
 * event to a GestureDetector, and its inner listener examines each fling. The listener picks the
 * dominant axis by comparing horizontal and vertical travel. It calls onSwipeLeft, onSwipeRight,
 * onSwipeTop or onSwipeBottom only when both distance and velocity on that axis pass their
 * thresholds. Subclasses override only the callbacks they need, and the rest do nothing.
 */
package code.ui.widget

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

open class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector = GestureDetector(ctx, GestureListener())

    open fun onSwipeLeft() {}
    open fun onSwipeRight() {}
    open fun onSwipeTop() {}
    open fun onSwipeBottom() {}

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val handled = gestureDetector.onTouchEvent(event)
        // A view that does not take touches itself still needs the rest of the gesture delivered.
        return handled || (event.actionMasked == MotionEvent.ACTION_DOWN && !v.isClickable && !v.isLongClickable)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning false makes the detector report ACTION_DOWN as unhandled, which is why onTouch
         * adds its own rule for the down event.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (e1 == null) {
                return false
            }
            try {
                val diffY = e2.y - e1.getY()
                val diffX = e2.x - e1.getX()
                // Example: diffX = 150 and diffY = 40 take the horizontal branch, and with
                // velocityX = 300 this calls onSwipeRight. Equal magnitudes fall to the vertical
                // branch.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        return true
                    }
                } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    return true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return false
        }
    }

    companion object {
        /**
         * Distances are compared in raw event coordinates and velocity in the detector's units,
         * with no density scaling.
         */
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
