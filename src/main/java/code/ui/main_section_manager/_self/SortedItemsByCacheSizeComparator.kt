/*
 * Orders adapter items ascending by the fragment's cacheSizeKey; compareValues ranks a null key
 * before any non-null one.
 */
package code.ui.main_section_manager._self

import eu.davidea.flexibleadapter.items.IFlexible

class SortedItemsByCacheSizeComparator(
        private val fragment: SectionManagerFragment
) : Comparator<IFlexible<*>> {
    override fun compare(a: IFlexible<*>, b: IFlexible<*>): Int = compareValues(
            fragment.cacheSizeKey(a),
            fragment.cacheSizeKey(b)
    )
}
