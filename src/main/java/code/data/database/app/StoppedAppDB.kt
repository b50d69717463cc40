/*
 * Defines the Room entity for the stopped_apps table, with Gson names that match the column names.
 */
package code.data.database.app

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * dateStopped defaults to the millisecond time when the object is built, not when it is inserted.
 * An id of 0 lets autoGenerate assign the key.
 */
@Entity(tableName = "stopped_apps")
data class StoppedAppDB (
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    @ColumnInfo(name = "id")
    var id: Long = 0,

    @SerializedName("package_name")
    @ColumnInfo(name = "package_name")
    var packageName: String = "",

    @SerializedName("date_stopped")
    @ColumnInfo(name = "date_stopped")
    var dateStopped: Long = System.currentTimeMillis()
)
