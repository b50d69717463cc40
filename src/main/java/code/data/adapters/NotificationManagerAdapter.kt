/*
 * Feeds a view pager with fragments and tab titles kept in two parallel lists.
 */
package code.data.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of the notification blocker section (group, hide, history): the fragments and their tab
 * titles, given in the same order.
 */
class NotificationManagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun setFragments(list: List<Fragment>) {
        fragments.clear()
        fragments.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This triggers no refresh, so set the titles before calling setFragments for the redraw to
     * pick them up.
     */
    fun setTitles(list: List<String>) {
        titles.clear()
        titles.addAll(list)
    }

    override fun getCount() = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * A missing title gives null instead of an index error.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
