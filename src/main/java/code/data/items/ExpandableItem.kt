/*
 * Models one row for a TrashType in an expandable list and fills its user-facing texts from string
 * resources when it is created. At level 0 the init block picks a note and a description from the
 * trash type. Some notes also depend on the type's size or process list. At other levels both keep
 * the values passed in. The item holds the state, and view refreshes and expand animations go to
 * an optional ItemListener.
 */
package code.data.items

import code.data.TrashType
import code.utils.Res

import com.belreren.R

/**
 * Because expanded, selected, description, note and listener are constructor properties of a data
 * class, they take part in equals and hashCode, so changing them changes how two items compare.
 */
data class ExpandableItem(
        override val type: ItemType,
        val trashItem: TrashType,
        override var expanded: Boolean = false,
        override var selected: Boolean = true,
        override val level: Int = 0,
        override val isAdvancedList: Boolean,
        var description: String = "",
        var note: String = "",
        var listener: ItemListener? = null

) : ITrashItem {

    /**
     * At level 0, any note or description passed to the constructor is overwritten here.
     */
    init {
        if (level == 0) {
            note = when (trashItem.trashType) {
                TrashType.Type.CACHE -> {
                    Res.getString(R.string.recommend_for_memory_description)
                }
                TrashType.Type.ACTIVE_PROCESSES -> {
                    Res.getString(R.string.recommend_for_acceleration_description)
                }
                TrashType.Type.HIDDEN_CACHE -> {
                    // A HIDDEN_CACHE item with size 0 gets the statistics note, while one with
                    // size 1024 gets the recommendation note.
                    if (trashItem.size > 0)
                        Res.getString(R.string.recommend_for_memory_description)
                    else
                        Res.getString(R.string.on_statistics_for_memory_description)
                }
                TrashType.Type.LAST_APPS_FORCE_STOP,
                TrashType.Type.UNUSED_APPS_FORCE_STOP,
                TrashType.Type.NEVER_USED_APPS_FORCE_STOP -> {
                    // The three force-stop types share one rule: a non-empty processList gives the
                    // approval note, and an empty one gives the statistics note.
                    if (trashItem.processList.isNotEmpty())
                        Res.getString(R.string.user_approve_for_acceleration_description_new)
                    else
                        Res.getString(R.string.on_statistics_for_acceleration_description)
                }
                TrashType.Type.UNUSED_APPS -> {
                    if (trashItem.size > 0)
                        Res.getString(R.string.user_approve_for_memory_description)
                    else
                        Res.getString(R.string.on_statistics_for_memory_description)
                }
                else -> {
                    // Every other type, such as APP_DATA or LARGEST_FILES, falls back to the
                    // approval note.
                    Res.getString(R.string.user_approve_for_memory_description)
                }
            }
            // This when is used as a value and has no else branch, so it must cover every
            // TrashType.Type, and a new type needs a branch here.
            description = when (trashItem.trashType) {
                TrashType.Type.CACHE -> Res.getString(R.string.cache_and_logs_description)
                TrashType.Type.ACTIVE_PROCESSES -> Res.getString(R.string.description_active_processes)
                TrashType.Type.HIDDEN_CACHE -> Res.getString(R.string.hidden_cache_description)
                TrashType.Type.LAST_APPS_FORCE_STOP -> Res.getString(R.string.description_last_apps_force_stop)
                TrashType.Type.UNUSED_APPS_FORCE_STOP -> Res.getString(R.string.description_unused_apps_force_stop)
                TrashType.Type.NEVER_USED_APPS_FORCE_STOP -> Res.getString(R.string.description_never_used_force_stop)
                TrashType.Type.UNUSED_APPS -> Res.getString(R.string.unused_apps_description)
                TrashType.Type.APP_DATA -> Res.getString(R.string.app_data_description)
                TrashType.Type.LARGEST_FILES -> Res.getString(R.string.largest_description)
                TrashType.Type.DUPLICATE_FILES -> Res.getString(R.string.duplicate_description)
                TrashType.Type.SCREENSHOTS -> Res.getString(R.string.screenshots_description)
                TrashType.Type.THUMBNAILS -> Res.getString(R.string.thumbnails_description)
                TrashType.Type.DOWNLOADS -> Res.getString(R.string.downloads_description)
                TrashType.Type.CLEAR_APK_FILES -> Res.getString(R.string.clear_apks_description)
                TrashType.Type.BATTERY_OPTIMIZE -> Res.getString(R.string.description_battery_optimize_apps)
                TrashType.Type.COOLING -> Res.getString(R.string.description_cooling_apps)
            }
        }
    }

    override fun updateView() {
        // Does nothing when no listener is attached.
        listener?.onUpdateView()
    }

    fun animateExpand() {
        // Passes the current expanded value, so set expanded first if the listener should animate
        // toward the new state.
        listener?.animateExpand(expanded)
    }
}
