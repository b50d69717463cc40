/*
 * Backs a ViewPager with an ordered list of BaseFragment. Count, page, title and position are all
 * read straight from the list, so addFragment and clear change what the pager reports.
 */
package code.data.adapters.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import code.ui.base.BaseFragment

class CommonFragmentPagerAdapter(val manager: FragmentManager) : FragmentPagerAdapter(manager) {

    val TAG = CommonFragmentPagerAdapter::class.java.simpleName
    val fragments = ArrayList<BaseFragment>()

    fun addFragment(fragment: BaseFragment) {
        fragments.add(fragment)
    }

    fun clear() {
        fragments.clear()
    }

    /**
     * Emptying the list with clear makes the count 0 and leaves no pages to show.
     */
    override fun getCount() = fragments.size

    override fun getItem(i: Int): Fragment = fragments[i]

    /**
     * Reports each fragment's current index in the list, or POSITION_NONE if it is no longer in it.
     */
    override fun getItemPosition(`object`: Any) = fragments.indexOf(`object`).let { if (it < 0) PagerAdapter.POSITION_NONE else it }

    /**
     * Looks up by index, so a position outside the list throws instead of giving an empty title.
     */
    override fun getPageTitle(position: Int) = fragments[position].getTitle()
}
