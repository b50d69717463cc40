/*
 * Room entity for the apps table, limited by a unique index to one row per package name, and also
 * serializable with Gson under keys equal to the column names. Numeric fields default to -1 to
 * mean "not known", and getIfNeedToUpdate treats -1 and empty strings as "no value" when deciding
 * which incoming values may overwrite stored ones. calculateSizes fills the data and cache sizes
 * in place from FileTools. toFileItem and toProcessInfo project a row onto FileItem and
 * ProcessInfo.
 */
package code.data.database.app

import android.content.Context

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import code.data.FileItem
import code.data.ProcessInfo
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.google.gson.annotations.SerializedName

@Entity(
    tableName = "apps",
    indices = [
        Index("package_name", unique = true)
    ]
)
data class AppDB(

    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    var id: Long = 0,

    @SerializedName("package_name")
    var packageName: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("version_name")
    var versionName: String = "",

    @SerializedName("version_code")
    var versionCode: Long = -1,

    @SerializedName("system")
    var system: Int = -1,

    @SerializedName("cache_size")
    var cacheSize: Long = -1,

    @SerializedName("data_size")
    var dataSize: Long = -1,

    @SerializedName("total_size")
    var totalSize: Long = -1,

    @SerializedName("date_added")
    var dateAdded: Long = 0,

    @SerializedName("date_deleted")
    var dateDeleted: Long = 0
) {

    /**
     * This can throw InterruptedException while the size lookup blocks. Only the second and third
     * elements are used, so dataSize and cacheSize change, while totalSize keeps whatever value it
     * already had.
     */
    @Throws(InterruptedException::class)
    fun calculateSizes(ctx: Context) {
        // The size lookup is chosen by API level. Both return app, data and cache sizes, in that
        // order.
        val sizes = if (Tools.isAbove26Api()) {
            FileTools.getSizesAppAbove26Api(ctx, packageName)
        }
        else {
            FileTools.getSizesAppBelow26Api(ctx, packageName)
        }
        dataSize = sizes.second
        cacheSize = sizes.third
    }

    /**
     * Returns a copy of this row carrying every known field of app that differs from the stored
     * value. It returns null when app is null or nothing differs. packageName, id and dateAdded
     * are never taken from app. Example: stored cacheSize 100 and incoming 200 gives a copy with
     * 200. An incoming -1 leaves the stored 100 untouched, and if no other field differs the
     * result is null.
     */
    fun getIfNeedToUpdate(app: AppDB?): AppDB? {
        app?.let {
            var needUpdate = false
            val newDB = copy()

            if (app.name.isNotEmpty() && name != app.name) {
                newDB.name = app.name
                needUpdate = true
            }
            if (app.versionName.isNotEmpty() && versionName != app.versionName) {
                newDB.versionName = app.versionName
                needUpdate = true
            }
            if (app.versionCode != -1L && versionCode != app.versionCode) {
                newDB.versionCode = app.versionCode
                needUpdate = true
            }
            if (app.system != -1 && system != app.system) {
                newDB.system = app.system
                needUpdate = true
            }
            if (app.cacheSize != -1L && cacheSize != app.cacheSize) {
                newDB.cacheSize = app.cacheSize
                needUpdate = true
            }
            if (app.dataSize != -1L && dataSize != app.dataSize) {
                newDB.dataSize = app.dataSize
                needUpdate = true
            }
            if (app.totalSize != -1L && totalSize != app.totalSize) {
                newDB.totalSize = app.totalSize
                needUpdate = true
            }
            // The test is >= 0 rather than != -1, so an incoming 0 also counts. A stored
            // dateDeleted of 5000 with an incoming 0 yields a copy with 0, for which isDeleted()
            // returns false.
            if (app.dateDeleted >= 0 && dateDeleted != app.dateDeleted) {
                newDB.dateDeleted = app.dateDeleted
                needUpdate = true
            }

            if (needUpdate) {
                return newDB
            }
        }

        return null
    }

    /**
     * Any nonzero dateDeleted, including the -1 sentinel, counts as deleted.
     */
    fun isDeleted(): Boolean = dateDeleted != 0L

    /**
     * Only 1 counts as system. Both 0 and the -1 "unknown" default count as not system.
     */
    fun isSystem(): Boolean = system == 1

    /**
     * fileSize takes dataSize rather than totalSize.
     */
    fun toFileItem(): FileItem =
        FileItem(
            type = 4,
            name = name,
            appPackage = packageName,
            fileSize = dataSize,
            cacheSize = cacheSize
        )

    /**
     * cachePSS and size are filled with the cache size in bytes from this row.
     */
    fun toProcessInfo(): ProcessInfo =
        ProcessInfo(
            name = name,
            appPackage = packageName,
            cachePSS = cacheSize,
            size = cacheSize
        )
}
