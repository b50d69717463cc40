/*
 * Draws a divider drawable at the right edge of RecyclerView children and reserves 5 dp on the
 * right of every item for it. onDraw clips to the list's padding when the platform check passes
 * and clipToPadding is set; otherwise each divider spans the full list height.
 */
package code.ui.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.utils.Res
import code.utils.tools.Tools

class HorizontalDividerItemDecorator(
    private val mDivider: Drawable,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the right side is reserved; the other offsets keep their incoming values.
        outRect.right = Res.dpToPx(5)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        val top: Int
        val bottom: Int
        if (Tools.isPlatformSupported() && parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(
                parent.paddingLeft,
                top,
                parent.width - parent.paddingRight,
                bottom
            )
        } else {
            top = 0
            bottom = parent.height
        }
        // The last child gets no divider
        val childCount = parent.childCount - if (parent.childCount > 1) 1 else 0
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // The decorated right edge includes the 5 dp offset, and adding the translation makes
            // the divider follow items while they animate. The divider is drawn ending there,
            // intrinsicWidth wide.
            val right = parent.layoutManager!!.getDecoratedRight(child) + Math.round(child.translationX)
            val left = right - mDivider.intrinsicWidth
            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(canvas)
        }
        canvas.restore()
    }
}
