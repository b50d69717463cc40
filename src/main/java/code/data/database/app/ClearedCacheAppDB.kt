/*
 * Records one cache clearing for a package, with dateAdded defaulting to construction time in
 * epoch milliseconds; only id is unique, so one package can have many rows.
 */
package code.data.database.app

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "cleared_caches",
        indices = [Index("id") ])
data class ClearedCacheAppDB(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id")
        @SerializedName("id") var id: Long = 0,

        @ColumnInfo(name = "package_name")
        @SerializedName("package_name") var packageName: String = "",

        @ColumnInfo(name = "date_added")
        @SerializedName("date_added") var dateAdded: Long = System.currentTimeMillis()
)
