/*
 * Room entity for the history table: one image's metadata plus timestamps used to order history
 * and favourite lists.
 */
package code.data.database.historyWallpaper

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class History(
    @PrimaryKey(autoGenerate = true) var historyId: Long = 0,
    var imageId: Long = 0,
    var name: String = "",
    var ext: String = "",
    var type: String = "",
    var size: Long = 0,
    var img: String = "",
    var imgThumb: String = "",
    var tags: String = "",
    var timeFavourite: Long = 0,
    var timeHistory: Long = 0,
    var timeRecord: Long = 0
)
