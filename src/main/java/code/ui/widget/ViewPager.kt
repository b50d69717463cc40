/*
 * Wraps the AndroidX ViewPager so touch interception never throws IllegalArgumentException.
 */
package code.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class ViewPager: androidx.viewpager.widget.ViewPager {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // On that exception the event is not intercepted and stays with the child views.
            false
        }
    }
}
