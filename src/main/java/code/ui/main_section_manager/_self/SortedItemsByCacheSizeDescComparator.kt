/*
 * Orders adapter items by cacheSizeKey, largest first; swapping the arguments to compareValues
 * reverses the order, so null keys come last.
 */
package code.ui.main_section_manager._self

import eu.davidea.flexibleadapter.items.IFlexible

class SortedItemsByCacheSizeDescComparator(
        private val fragment: SectionManagerFragment
) : Comparator<IFlexible<*>> {
    override fun compare(a: IFlexible<*>, b: IFlexible<*>): Int = compareValues(
            fragment.cacheSizeKey(b),
            fragment.cacheSizeKey(a)
    )
}
