/*
 * A ViewPager adapter that pages through Image items, each shown in a PhotoViewWrapper built in
 * code. instantiateItem adds the tagged wrapper to the container, and then notifyItemChanged finds
 * it by that tag and sets the Image as its model. This order matters because findViewWithTag only
 * searches views already attached. Each page creation also calls checkAndTryLoad, which asks the
 * Callback to load more near either end of the list. Clicks and upward swipes on the photo are
 * passed to the Callback.
 */
package code.data.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import code.data.Image
import code.ui.widget.OnSwipeTouchListener
import code.ui.widget.PhotoViewWrapper
import code.utils.tools.Tools

class PhotosPagerAdapter(private var context: Context?, var callback: Callback?, list: ArrayList<Image>) : PagerAdapter() {

    interface Callback {

        fun isLoading()   : Boolean

        fun onItemClick   ()
        fun onSwipeTop    (       )
        fun loadMore      (needLoadMore: Boolean)

    }

    val TAG = PhotosPagerAdapter::class.java.simpleName

    /**
     * How many positions from either end of the list count as close enough to ask for more items.
     */
    private val CHECK_COUNT_IN_SIDE = 10

    val list = ArrayList<Image>()

    init {
        this.list.addAll(list)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        Tools.log(TAG, "instantiateItem(position=$position)")

        val pViewWr = run {

            val pView = PhotoViewWrapper(context!!)
            // The tag combines className with the position so notifyItemChanged can find this page in
            // the container later.
            pView.tag = PhotoViewWrapper.className + position

            pView.photoView?.setOnClickListener {
                callback!!.onItemClick()
            }

            // Only the upward swipe is overridden, and it goes to the callback if one is set.
            pView.photoView?.setOnTouchListener(object : OnSwipeTouchListener(pView.context) {
                override fun onSwipeTop() {
                    callback?.onSwipeTop()
                }
            })

            return@run pView
        }

        container.addView(pViewWr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        notifyItemChanged(container, position)

        checkAndTryLoad(position)

        return pViewWr

    }

    /**
     * Runs only when the callback reports it is not loading, so a null callback does nothing. With
     * 30 items, position 20 gives 30 >= 30, so it calls loadMore(true), and position 5 gives -5 <=
     * 0, so it calls loadMore(false). With 15 items, position 5 triggers both calls.
     */
    fun checkAndTryLoad(position: Int) {
        if (callback?.isLoading() == false) {

            if (position + CHECK_COUNT_IN_SIDE >= list.size) {
                callback?.loadMore(true)
            }

            if (position - CHECK_COUNT_IN_SIDE <= 0) {
                callback?.loadMore(false)
            }

        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        Tools.log(TAG, "destroyItem(position=$position)")
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Does nothing for an out-of-range position or when no PhotoViewWrapper carries the matching
     * tag; returns this so calls can be chained.
     */
    fun notifyItemChanged(parent: View, position: Int): PhotosPagerAdapter {
        if (position in 0 until list.size) {
            val item = list[position]
            (parent.findViewWithTag<View>(PhotoViewWrapper.className + position) as? PhotoViewWrapper)?.let {
                it.model = item
            }
        }
        return this
    }

}
