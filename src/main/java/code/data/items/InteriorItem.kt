/*
 * Represents one process inside a trash category, tagged with that category's TrashType.Type so
 * callers can branch on it through the is* helpers. View refreshes go to an optional
 * InteriorItemListener.
 */
package code.data.items

import code.data.ProcessInfo
import code.data.TrashType

data class InteriorItem(
        override val type: ItemType,
        val trashType: TrashType.Type,
        val process: ProcessInfo,
        override var expanded: Boolean = false,
        override var selected: Boolean = true,
        override var level: Int = 0,
        override val isAdvancedList: Boolean = false,
        var listener: InteriorItemListener? = null

) : ITrashItem {

    /**
     * Does nothing when listener is null.
     */
    override fun updateView() {
        listener?.onUpdateView()
    }

    /**
     * Groups LAST_APPS_FORCE_STOP, UNUSED_APPS_FORCE_STOP and NEVER_USED_APPS_FORCE_STOP, while
     * each helper below tests for a single type.
     */
    fun isForceStopApp(): Boolean {
        return TrashType.Type.LAST_APPS_FORCE_STOP == trashType
                ||
                TrashType.Type.UNUSED_APPS_FORCE_STOP == trashType
                ||
                TrashType.Type.NEVER_USED_APPS_FORCE_STOP == trashType
    }

    fun isCache() = TrashType.Type.CACHE == trashType

    fun isActiveProcess() = TrashType.Type.ACTIVE_PROCESSES == trashType

    fun isHiddenCache() = TrashType.Type.HIDDEN_CACHE == trashType

    fun isUnUsedApps() = TrashType.Type.UNUSED_APPS == trashType

    fun isCooling() = TrashType.Type.COOLING == trashType

    fun isBatteryOptimize() = TrashType.Type.BATTERY_OPTIMIZE == trashType

    fun isDuplicate() = TrashType.Type.DUPLICATE_FILES == trashType
}
