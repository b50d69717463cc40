/*
 * Holds one category of reclaimable trash (its total and selected byte sizes, selection count,
 * optional preview bitmap, per-app ProcessInfo entries and nested child categories) and makes it
 * Parcelable. The nested Type enum classifies the category and maps it to title and description
 * strings looked up through Res.Static. writeToParcel and CREATOR must stay in lockstep: fields
 * are written and read in one fixed order, each list is preceded by its length, and children are
 * serialized recursively. objectKey builds a Glide signature from a subset of the fields, so a
 * cached image is tied to those values.
 */
package code.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import code.utils.Res
import com.bumptech.glide.signature.ObjectKey
import com.belreren.R

/** Model of trash data */
data class TrashType(
        val trashType: Type,
        val name: String = "",
        var size: Long = 0,
        var chooseCount: Int,
        var selectedSize: Long = 0,
        var preview: Bitmap? = null,
        val processList: List<ProcessInfo> = mutableListOf(),
        val expandableItemsList: MutableList<TrashType> = mutableListOf()) : Parcelable {

    /**
     * Joins name, size, the first process's name, package and first path, the process count and
     * chooseCount. For example, name "Cache", size 1024, one process "App"/"a.b"/"/x" and
     * chooseCount 2 give "Cache:1024:App:a.b:/x:1:2". An empty processList puts the text null in
     * the middle, as in "Cache:1024:null:0:2". selectedSize, preview and children are not in the
     * key, so changing only those keeps the same signature.
     */
    val objectKey
        get() = ObjectKey("$name:$size:${processList.firstOrNull()?.let {it.name+":${it.appPackage}:${it.pathList.firstOrNull()}"}}:${processList.size}:${chooseCount}")

    /** Trash data type */
    enum class Type(val code: Int) {
        // Codes run 0 to 15, but parceling stores the constant's name, not its code. Renaming a
        // constant makes valueOf throw on a parcel written with the old name.
        CACHE(0),
        HIDDEN_CACHE(1),
        APP_DATA(2),
        LARGEST_FILES(3),
        DUPLICATE_FILES(4),
        SCREENSHOTS (5),
        THUMBNAILS(6),
        DOWNLOADS(7),
        ACTIVE_PROCESSES(8),
        LAST_APPS_FORCE_STOP(9),
        UNUSED_APPS_FORCE_STOP(10),
        NEVER_USED_APPS_FORCE_STOP(11),
        CLEAR_APK_FILES(12),
        UNUSED_APPS(13),
        BATTERY_OPTIMIZE(14),
        COOLING(15);

        companion object {
            /** Description for trash data */
            fun getDescription(type: Type): String {
                // Only eight types have their own description. Every other type falls through to
                // the downloads description, including DOWNLOADS, ACTIVE_PROCESSES, the force-stop
                // types, CLEAR_APK_FILES, BATTERY_OPTIMIZE and COOLING.
                return when (type) {
                    CACHE -> Res.Static.getStringById(R.string.cache_and_logs_description)
                    HIDDEN_CACHE -> Res.Static.getStringById(R.string.hidden_cache_description)
                    LARGEST_FILES -> Res.Static.getStringById(R.string.largest_description)
                    DUPLICATE_FILES -> Res.Static.getStringById(R.string.duplicate_description)
                    THUMBNAILS -> Res.Static.getStringById(R.string.thumbnails_description)
                    SCREENSHOTS -> Res.Static.getStringById(R.string.screenshots_description)
                    APP_DATA -> Res.Static.getStringById(R.string.app_data_description)
                    UNUSED_APPS -> Res.Static.getStringById(R.string.unused_apps_description)
                    else -> Res.Static.getStringById(R.string.downloads_description)
                }
            }

            /** Title for trash data */
            fun getTitle(type: Type): String {
                // Same eight-way split as getDescription; any other type gets the downloads title.
                return when (type) {
                    CACHE -> Res.Static.getStringById(R.string.text_cache)
                    HIDDEN_CACHE -> Res.Static.getStringById(R.string.text_trash_top_hidden_cache)
                    APP_DATA -> Res.Static.getStringById(R.string.text_apps_data_text)
                    LARGEST_FILES -> Res.Static.getStringById(R.string.text_trash_top_biggest_files)
                    DUPLICATE_FILES -> Res.Static.getStringById(R.string.text_trash_list_duplicates)
                    SCREENSHOTS -> Res.Static.getStringById(R.string.text_trash_screenshots)
                    THUMBNAILS -> Res.Static.getStringById(R.string.text_trash_thumbnails)
                    UNUSED_APPS -> Res.Static.getStringById(R.string.text_unused_apps_title)
                    else -> Res.Static.getStringById(R.string.text_trash_downloads)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel layout: type name, name, size, chooseCount, selectedSize, preview,
     * the process count and entries, then the child count and children. createFromParcel reads in
     * exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(trashType.name)
        dest.writeString(name)
        dest.writeLong(size)
        dest.writeInt(chooseCount)
        dest.writeLong(selectedSize)
        dest.writeParcelable(preview, flags)
        dest.writeInt(processList.size)
        processList.forEach { it.writeToParcel(dest,flags) }

        // Children use this same method, so nesting of any depth is written depth-first into one
        // parcel.
        dest.writeInt(expandableItemsList.size)
        expandableItemsList.forEach { it.writeToParcel(dest,flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrashType> = object : Parcelable.Creator<TrashType> {
            override fun createFromParcel(parcel: Parcel): TrashType {
                // Kotlin evaluates arguments left to right, which keeps the reads aligned with the
                // write order. Each list's size is read before its elements. The !! on readString
                // relies on writeToParcel always writing the non-null type name and name.
                val type = TrashType(
                        Type.valueOf(parcel.readString()!!),
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readParcelable(TrashType::class.java.classLoader),
                        MutableList(parcel.readInt()) { ProcessInfo.CREATOR.createFromParcel(parcel) },
                        MutableList(parcel.readInt()) { TrashType.CREATOR.createFromParcel(parcel) })
                return type
            }

            override fun newArray(size: Int): Array<TrashType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "name= $name, size= ${Res.Static.formatSize(size)}, count= ${processList.size}, chooseCount= $chooseCount"
    }

    /** Check if trash data is duplicates */
    fun isDuplicate(): Boolean {
        return trashType == Type.DUPLICATE_FILES
    }

    /** Check if trash data is cache */
    fun isCache(): Boolean {
        return trashType == Type.CACHE
    }

    /** Check if trash data is one of the force-stop app types */
    fun isForceStopApp(): Boolean {
        return trashType == Type.LAST_APPS_FORCE_STOP
                || trashType == Type.UNUSED_APPS_FORCE_STOP
                || trashType == Type.NEVER_USED_APPS_FORCE_STOP
    }

    /** Check if trash data is unused apps */
    fun isUnusedApps(): Boolean {
        return trashType == Type.UNUSED_APPS
    }

    /** Check if trash data is hidden cache */
    fun isHiddenCache(): Boolean {
        return trashType == Type.HIDDEN_CACHE
    }

    /** Check if trash data is app data */
    fun isAppData(): Boolean {
        return trashType == Type.APP_DATA
    }
}
