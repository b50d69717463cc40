/*
 * Describes one row of blocked_notifications_apps: a package name with two flags, where the same
 * names serve as Room columns and Gson JSON keys.
 */
package code.data.database.app

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The unique index on package_name makes a REPLACE insert for a package already stored delete the
 * old row before adding the new one.
 */
@Entity(tableName = "blocked_notifications_apps",
        indices = [Index("id"), Index(value = ["package_name"], unique = true)])
data class BlockedNotificationsAppDB(

        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
        @SerializedName("id") var id: Long = 0,

        @ColumnInfo(name = "package_name")
        @SerializedName("package_name") var packageName: String = "",


        @ColumnInfo(name = "is_grouped")
        @SerializedName("is_grouped") var isGrouped: Boolean = false,

        @ColumnInfo(name = "is_hidden")
        @SerializedName("is_hidden") var isHidden: Boolean = false
)
