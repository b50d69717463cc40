/*
 * A layout that shows five fixed feature slides in a ViewPager2 with a dots indicator and moves to
 * the next slide every 4 seconds, wrapping from the last slide back to the first. init inflates
 * the layout, colors the dots from a theme attribute, attaches the adapter and starts the
 * auto-advance coroutine on the main thread. The first drag by the user cancels that coroutine,
 * and so does detaching from the window. Nothing starts it again, so a reattached view stays on
 * its slide.
 */
package com.telriro.offerabtest

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import com.telriro.premiumhelper.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FeatureTablePager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs,defStyleAttr) {

    /**
     * Null when the layout has no view_pager, since the coroutine is launched only inside that
     * branch.
     */
    private var autoScrollJob: Job? = null

    init {
        inflate(context, R.layout.feature_table_pager, this)

        val pager = findViewById<ViewPager2>(R.id.view_pager)
        val indicator = findViewById<DotsIndicator>(R.id.dots_indicator)

       val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.featurePagerIndicatorColor, typedValue, true)
        // The attribute must point to a color resource, because only typedValue.resourceId is
        // read, not an inline color value.
        val selectColor = ContextCompat.getColor(context, typedValue.resourceId)
        // Alpha 40 of 255 gives inactive dots about 16% opacity; for example, 0xFF2196F3 becomes
        // 0x282196F3.
        val inactiveDotColor = ColorUtils.setAlphaComponent(selectColor, 40)

        indicator.setDotsColor(inactiveDotColor)
        indicator.setSelectedDotColor(selectColor)

        pager?.let { viewPager ->
            viewPager.adapter = SliderPagerAdapter()
            viewPager.isUserInputEnabled = true
            // Keeps three pages on each side of the current one attached; with five slides, every
            // slide stays bound while the middle slide at position 2 is shown.
            viewPager.offscreenPageLimit = 3
            indicator.f(viewPager)

            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Only a user drag cancels: the smooth setCurrentItem calls from goToNextPage
                    // go through the settling state, not dragging, so auto-advance does not stop
                    // itself.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        cancelAutoScroll()
                    }
                }
            })

            // Advance the slides every 4 seconds until the user drags the pager
            autoScrollJob = CoroutineScope(Dispatchers.Main).launch {
                // The delay comes first, so the first advance happens 4 seconds after init; delay
                // also ends the loop with a cancellation as soon as the job is cancelled.
                while (isActive) {
                    delay(4000)
                    goToNextPage()
                }
            }
        }

    }

    private fun cancelAutoScroll() {
        autoScrollJob?.cancel()
    }

    private fun goToNextPage() {
        // The pager is looked up again on each tick; without it the tick does nothing.
        val pager = findViewById<ViewPager2>(R.id.view_pager) ?: return
        val current = pager.currentItem
        val adapter = pager.adapter
        // With five items, current 4 wraps to 0 and current 2 goes to 3; with no adapter the index
        // is just incremented.
        val nextItem = if (adapter != null && current == adapter.itemCount - 1) 0 else current + 1
        pager.setCurrentItem(nextItem, true)
    }

    override fun onDetachedFromWindow() {
        cancelAutoScroll()
        super.onDetachedFromWindow()
    }

    class SliderPagerAdapter : RecyclerView.Adapter<SliderPagerAdapter.ViewHolder>() {

        inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
            private var imageView: ImageView? = rootView.findViewById(R.id.slide_image)
            private var titleView: TextView? = rootView.findViewById(R.id.slide_title)
            private var descriptionView: TextView? = rootView.findViewById(R.id.slide_description)

            /**
             * Positions 0 to 3 each get their own image and texts, and every other position, 4
             * included, falls to the fifth slide's resources. Views missing from the item layout
             * are null and are skipped.
             */
            fun bindSlide(slide: Int) {
                when (slide) {
                    0 -> {
                        imageView?.setImageResource(R.drawable.feature_slide_image_1)
                        titleView?.setText(R.string.feature_slide_title_1)
                        descriptionView?.setText(R.string.feature_slide_description_1)
                    }
                    1 -> {
                        imageView?.setImageResource(R.drawable.feature_slide_image_2)
                        titleView?.setText(R.string.feature_slide_title_2)
                        descriptionView?.setText(R.string.feature_slide_description_2)
                    }
                    2 -> {
                        imageView?.setImageResource(R.drawable.feature_slide_image_3)
                        titleView?.setText(R.string.feature_slide_title_3)
                        descriptionView?.setText(R.string.feature_slide_description_3)
                    }
                    3 -> {
                        imageView?.setImageResource(R.drawable.feature_slide_image_4)
                        titleView?.setText(R.string.feature_slide_title_4)
                        descriptionView?.setText(R.string.feature_slide_description_4)
                    }
                    else -> {
                        imageView?.setImageResource(R.drawable.feature_slide_image_5)
                        titleView?.setText(R.string.feature_slide_title_5)
                        descriptionView?.setText(R.string.feature_slide_description_5)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.feature_table_pager_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindSlide(position)
        }

        /**
         * Must match the slides in bindSlide: a larger count would repeat the fifth slide, and
         * goToNextPage wraps using this count.
         */
        override fun getItemCount(): Int = 5
    }
}
