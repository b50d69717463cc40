/*
 * Describes one row of the ignored_apps table: a Room-assigned id and a package name, stored under
 * matching column and Gson JSON names.
 */
package code.data.database.app

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "ignored_apps")
data class IgnoredAppDB(
        @PrimaryKey(autoGenerate = true)
        @SerializedName("id")
        @ColumnInfo(name = "id")
        var id: Long = 0,

        @SerializedName("package_name")
        @ColumnInfo(name = "package_name")
        var packageName: String = ""
)
