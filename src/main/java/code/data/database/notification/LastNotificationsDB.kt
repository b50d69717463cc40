/*
 * Defines one row of the last_notifications table as a Room entity whose fields also carry Gson
 * names equal to their column names, so one object maps to both SQL columns and JSON keys with the
 * same names.
 */
package code.data.database.notification

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an empty instance can be built. An id of 0 means the row is not
 * yet stored: the insert binds it through nullif(?, 0), which lets SQLite assign the row id. Text
 * fields default to empty strings rather than null.
 */
@Entity(tableName = "last_notifications")
data class LastNotificationsDB(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @SerializedName("id") var id: Long = 0,

    @ColumnInfo(name = "post_time")
    @SerializedName("post_time") var postTime: Long = 0,

    @ColumnInfo(name = "package_name")
    @SerializedName("package_name") var packageName: String = "",

    @ColumnInfo(name = "title")
    @SerializedName("title") var title: String = "",

    @ColumnInfo(name = "text")
    @SerializedName("text") var text: String = "",

    @ColumnInfo(name = "text_big")
    @SerializedName("text_big") var textBig: String = "",

    @ColumnInfo(name = "text_info")
    @SerializedName("text_info") var textInfo: String = "",

    @ColumnInfo(name = "text_sub")
    @SerializedName("text_sub") var textSub: String = "",

    @ColumnInfo(name = "text_summary")
    @SerializedName("text_summary") var textSummary: String = "",

    @ColumnInfo(name = "notification_id")
    @SerializedName("notification_id") var notificationId: Int = 0,

    @ColumnInfo(name = "notification_key")
    @SerializedName("notification_key") var notificationKey: String = ""
)
