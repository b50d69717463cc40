/*
 * Room entity and Gson model for one folder, also offered to the file list through BaseFile.
 * Identity, parent link, name, path and three dates are stored columns. Size, object count and
 * permissions are kept only in memory, with -1 meaning unknown. needUpdate uses these fields to
 * decide whether the folder needs a rescan, and getFolderToUpdate merges a freshly scanned copy
 * into this one.
 */
package code.data.database.folder

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.data.database.file.BaseFile
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

private const val COLUMN_ID = "id"
private const val COLUMN_PARENT_ID = "parent_id"
private const val COLUMN_NAME = "name"
private const val COLUMN_PATH = "path"
private const val COLUMN_DATE_ADDED = "date_added"
private const val COLUMN_DATE_CHANGED = "date_changed"
private const val COLUMN_DATE_SYNC = "date_sync"
private const val INDEX_FOLDERS_NAME_PARENT_ID = "index_folders_name_parent_id"
private const val INDEX_FOLDERS_PARENT_ID = "index_folders_parent_id"
private const val INDEX_FOLDERS_DATE_CHANGED = "index_folders_date_changed"
private const val INDEX_FOLDERS_DATE_SYNC = "index_folders_date_sync"
private const val INDEX_FOLDERS_PATH_NAME = "index_folders_path_name"

/**
 * The two unique indices turn a second folder with the same name and parent_id, or the same path
 * and name, into a conflict, which the DAO inserts ignore.
 */
@Entity(
        tableName = "folders",
        indices = [
            Index(name = INDEX_FOLDERS_NAME_PARENT_ID, value = [COLUMN_NAME, COLUMN_PARENT_ID], unique = true),
            Index(name = INDEX_FOLDERS_PARENT_ID, value = [COLUMN_PARENT_ID]),
            Index(name = INDEX_FOLDERS_DATE_CHANGED, value = [COLUMN_DATE_CHANGED]),
            Index(name = INDEX_FOLDERS_DATE_SYNC, value = [COLUMN_DATE_SYNC]),
            Index(name = INDEX_FOLDERS_PATH_NAME, value = [COLUMN_PATH, COLUMN_NAME], unique = true)]
)
data class FolderDB(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = COLUMN_ID)
        @SerializedName("id")
        override var id: Long = 0,

        @ColumnInfo(name = COLUMN_PARENT_ID)
        @SerializedName("parent_id")
        override var parentId: Long = 0,

        @ColumnInfo(name = COLUMN_NAME)
        @SerializedName("name")
        override var name: String = "",

        @ColumnInfo(name = COLUMN_PATH)
        @SerializedName("path")
        override var path: String = "",

        @Ignore
        @SerializedName("size")
        override var size: Long = -1,

        @Ignore
        @SerializedName("count_objects")
        var countObjects: Long = -1,

        @Ignore
        @SerializedName("permissions")
        override var permissions: Int = -1,

        @ColumnInfo(name = COLUMN_DATE_ADDED)
        @SerializedName("date_added")
        override var dateAdded: Long = 0,

        @ColumnInfo(name = COLUMN_DATE_CHANGED)
        @SerializedName("date_changed")
        override var dateChanged: Long = 0,

        @ColumnInfo(name = COLUMN_DATE_SYNC)
        @SerializedName("date_sync")
        override var dateSync: Long = 0
): BaseFile {
    // The exact class check means a subclass instance never equals a FolderDB.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || FolderDB::class.java != other.javaClass) return false

        val that = other as FolderDB
        return id == that.id &&
                parentId == that.parentId &&
                name == that.name &&
                size == that.size &&
                countObjects == that.countObjects &&
                permissions == that.permissions &&
                dateAdded == that.dateAdded &&
                dateChanged == that.dateChanged &&
                dateSync == that.dateSync
    }

    // Folds the string hash of each field that equals compares, with multiplier 31, so equal
    // objects hash alike. Any Throwable is logged and yields 0.
    override fun hashCode(): Int = try {
        (((((((id.toString().hashCode() * 31 + name.hashCode()) * 31 + parentId.toString().hashCode()) * 31 +
                size.toString().hashCode()) * 31 + countObjects.toString().hashCode()) * 31 +
                permissions.hashCode()) * 31 + dateAdded.toString().hashCode()) * 31 +
                dateChanged.toString().hashCode()) * 31 + dateSync.toString().hashCode()
    } catch (e: Throwable) {
        Tools.Static.logE("ImageCategory_hashCode()", "!!ERROR hashCode", e)
        0
    }

    // True when an in-memory value is unknown, a date was never set, or the last sync is more than
    // an hour (3,600,000 ms) old. Example: with now at 10,000,000 the cutoff is 6,400,000, so a
    // dateSync of 6,000,000 counts as stale.
    fun needUpdate(): Boolean {
        return size < 0 || countObjects < 0 || dateChanged <= 0 || dateSync <= 0 || dateSync < System.currentTimeMillis() - 1000 * 60 * 60
    }

    /**
     * Получить информацию о получаемой папке. Отличие от обновления папки в том,
     * что объект возвращается обновленный, к нему лишь применяются изменения непосредственно
     * обновляемого элемента
     * @return - возвращаем [FolderDB] с обновленными (если они есть) данными или null если
     * обновление не требуется
     */
    fun getFolderToUpdate(folder: FolderDB): FolderDB? {
        var hasChanges = false
        // The merge works on a copy, so this object stays untouched and the caller decides whether
        // to save it.
        val result = copy()

        // Incoming values count only when known: size and count at 0 or more, permissions other
        // than -1, dates above 0. Unknown values never overwrite stored ones.
        if (folder.size >= 0 && size != folder.size) {
            hasChanges = true
            result.size = folder.size
        }
        if (folder.countObjects >= 0 && countObjects != folder.countObjects) {
            hasChanges = true
            result.countObjects = folder.countObjects
        }
        if (folder.permissions != -1 && permissions != folder.permissions) {
            hasChanges = true
            result.permissions = folder.permissions
        }
        if (folder.dateChanged > 0 && dateChanged != folder.dateChanged) {
            hasChanges = true
            result.dateChanged = folder.dateChanged
        }
        // dateSync moves only when the incoming value is more than an hour later. Example: stored
        // 1,000,000 gives a cutoff of 4,600,000, so 4,000,000 is skipped and 5,000,000 is taken.
        if (folder.dateSync > 0 && folder.dateSync > dateSync + 1000 * 60 * 60) { //раз в час задаем синхронизацию
            hasChanges = true
            result.dateSync = folder.dateSync
        }

        return if (hasChanges) result else null
    }

    override fun isFile(): Boolean = false

    // countObjects is narrowed to Int, so an unknown count stays -1.
    override fun toFileItem(): FileItem = FileItem(
            getFullName(),
            3,
            name = name,
            countChildren = countObjects.toInt(),
            fileSize = size,
            dateLastChange = dateChanged)

    override fun toFileItemInfo(): FileItemInfo = super.toFileItemInfo()

    override fun toFileItemWrapper(): FileItemWrapper = super.toFileItemWrapper()
}
