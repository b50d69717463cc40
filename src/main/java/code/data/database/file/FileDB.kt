/*
 * Room entity for one row of the file table, also serialized by Gson under the same column names.
 * A row is built from a GeneralFile by fromDocumentFile. On a later scan, getFileToUpdate compares
 * the stored row with a freshly built one to decide whether anything must be written back.
 * Identity in equals and hashCode rests only on id, parentId and name. The row is also converted
 * into ProcessInfo and FileItem for other layers.
 */
package code.data.database.file

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import code.data.FileItem
import code.data.GeneralFile
import code.data.ProcessInfo
import code.utils.tools.FileTools
import code.utils.tools.Tools

import com.google.gson.annotations.SerializedName

import java.io.File

/**
 * Both indices are non-unique, so one parent and name pair may occur in several rows.
 */
@Entity(tableName = "file",
        indices = [Index("parent_id", "name", unique = false),
            Index("path", "name", unique = false)
        ])
data class FileDB(
        @PrimaryKey(autoGenerate = true)
        @SerializedName("id")
        override var id: Long = 0,
        @SerializedName("parent_id")
        override var parentId: Long = 0,
        @SerializedName("name")
        override var name: String = "",
        @SerializedName("path")
        override var path: String = "",
        @SerializedName("md5")
        var md5: String = "",
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("size")
        override var size: Long = 0,
        @SerializedName("permissions")
        override var permissions: Int = -1,
        @SerializedName("date_added")
        override var dateAdded: Long = 0,
        @SerializedName("date_changed")
        override var dateChanged: Long = 0,
        @SerializedName("date_sync")
        override var dateSync: Long = 0) : BaseFile {

    companion object {
        /**
         * id 0 lets Room assign one on insert, and md5 is left empty so the row shows up later
         * among rows without md5. path holds the file's parent, not its full name.
         */
        fun fromDocumentFile(file: GeneralFile, folderIdDB: Long,
                             dateSync: Long = System.currentTimeMillis()): FileDB {

            return FileDB(0,
                    folderIdDB,
                    file.name,
                    file.parent,
                    "",
                    FileTools.getFileType(file),
                    file.length,
                    FileTools.getTypePermissionFile(file),
                    dateSync,
                    file.lastModified,
                    dateSync)
        }
    }

    /**
     * Only this object's md5 changes; the stored row stays as it was until passed to an update.
     */
    fun calculateMD5(): String {
        md5 = FileTools.getMD5(File(this.getFullName()))
        return md5
    }

    /**
     * Returns a changed copy, or null when nothing qualifies; values in file that mean unknown are
     * skipped (blank md5, negative size, permissions -1, dateChanged 0).
     */
    fun getFileToUpdate(file: FileDB): FileDB? {
        val fileToUpdate = this.copy()
        var isAnyChange = false
        if (file.md5.isNotBlank() && this.md5 != file.md5) {
            isAnyChange = true
            fileToUpdate.md5 = file.md5
        }

        if (file.size >= 0 && this.size != file.size) {
            isAnyChange = true
            fileToUpdate.size = file.size
        }

        if (file.permissions != -1 && this.permissions != file.permissions) {
            isAnyChange = true
            fileToUpdate.permissions = file.permissions
        }

        // dateAdded is only filled while the stored one is still 0, and is never replaced after
        // that.
        if (this.dateAdded == 0L && this.dateAdded != file.dateAdded) {
            isAnyChange = true
            fileToUpdate.dateAdded = file.dateAdded
        }

        // Runs after the md5 step, so a changed date clears md5 even when file brought a new one.
        if (file.dateChanged > 0 && this.dateChanged != file.dateChanged) {
            isAnyChange = true
            fileToUpdate.dateChanged = file.dateChanged
            fileToUpdate.md5 = "" // надо пересчитать md5
        }

        // 1*60*60*1000 is 3,600,000 ms. With a stored dateSync of 1,000,000, a new value of
        // 4,000,000 is ignored and 4,700,000 is taken.
        if (file.dateSync > 0 && file.dateSync > this.dateSync + 1 * 60 * 60 * 1000) {
            isAnyChange = true
            fileToUpdate.dateSync = file.dateSync
        }

        return if (isAnyChange) fileToUpdate else null
    }

    override fun isFile(): Boolean {
        return true
    }

    /**
     * Size, md5 and dates are not compared, so a stale and a fresh copy of one row are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileDB

        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return try {
            var result = id.toString().hashCode()
            result = 31 * result + parentId.toString().hashCode()
            result = 31 * result + name.hashCode()
            return result
        } catch (e: Throwable) {
            Tools.logError("ImageCategory_hashCode()", "!!ERROR hashCode", e)
            0
        }
    }

    fun toProcessInfo(): ProcessInfo {
        return ProcessInfo(
                name = "${this.name}",
                description = "${this.name}",
                size = this.size,
                pathList = arrayListOf("${this.path}/${this.name}"))
    }

    /**
     * packageName stays empty for other types or when no package info is found.
     */
    override fun toFileItem(): FileItem {
        val fullName = getFullName()
        var packageName = ""

        // тип файла APK
        if (type == 4) {
            packageName = FileTools.getPackageInfoForApkByPath(fullName)?.packageName ?: ""
        }

        return FileItem(
                path = fullName,
                type = type,
                name = name,
                appPackage = packageName,
                fileSize = size,
                dateLastChange = dateChanged)
    }

}
