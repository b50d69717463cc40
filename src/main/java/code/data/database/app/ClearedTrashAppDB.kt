/*
 * Defines a cleared_trash_apps row, with Gson names matching the column names.
 */
package code.data.database.app

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * An id of 0 lets the table assign the key on insert. dateAdded defaults to when the object is
 * built, not when it is stored.
 */
@Entity(tableName = "cleared_trash_apps")
data class ClearedTrashAppDB(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "id")
        @SerializedName("id")
        var id: Long = 0,
        @ColumnInfo(name = "package_name")
        @SerializedName("package_name")
        var packageName: String = "",
        @ColumnInfo(name = "date_added")
        @SerializedName("date_added")
        var dateAdded: Long = System.currentTimeMillis()
)
