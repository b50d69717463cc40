/*
 * Extends LinearLayoutManager so that, in vertical orientation, each layout params it creates for
 * an item gets a fixed height of ratio times the list height inside its padding. All three
 * generate overrides pass the parent's result through applyRatio. The attribute-set constructor
 * uses a ratio of 0.3.
 */
package code.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The version of LinearLayoutManager with the ratio.
 * In vertical orientation the height of each item View = availableHeight*ratio. **/
class HorizontalLinearLayoutManager : LinearLayoutManager {
    private var ratio: Float

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean, ratio: Float) : super(context, orientation, reverseLayout) {
        this.ratio = ratio
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        ratio = 0.3f
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        val layoutParams = super.generateLayoutParams(lp)
        return applyRatio(layoutParams)
    }

    override fun generateLayoutParams(c: Context?, attrs: AttributeSet?): RecyclerView.LayoutParams {
        val layoutParams = super.generateLayoutParams(c, attrs)
        return applyRatio(layoutParams)
    }

    /**
     * Reads the manager's current height, so params generated before the RecyclerView is measured
     * get height 0.
     */
    private fun getAvailableHeight(): Int {
        return height - paddingTop - paddingBottom
    }

    private fun applyRatio(layoutParams: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        // In any other orientation the params come back untouched and keep the size the item
        // layout asked for.
        if (orientation != VERTICAL)
            return layoutParams
        // For example, a height of 1000 px with 50 px top and bottom padding and a ratio of 0.3
        // gives (900 * 0.3).toInt() = 270 px. toInt truncates any fraction.
        val height = (getAvailableHeight() * ratio).toInt()
        layoutParams.height = height
        return layoutParams
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        val layoutParams = super.generateDefaultLayoutParams()
        return applyRatio(layoutParams)
    }

}
