/*
 * Stores an image category both as a Room row in image_category and as a Gson-parsed object, with
 * each column name matching its JSON key. categoryId is the primary key and is written as given,
 * so two objects with the same id map to one row.
 */
package code.data.database.category

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

@Entity(tableName = "image_category")
data class ImageCategory(
        @PrimaryKey
        @SerializedName("category_id")
        @ColumnInfo(name = "category_id")
        var categoryId: Long = 0,

        @SerializedName("name")
        @ColumnInfo(name = "name")
        var name: String = "",

        @SerializedName("url_preview")
        @ColumnInfo(name = "url_preview")
        var preview: String = "",

        @SerializedName("image_count")
        @ColumnInfo(name = "image_count")
        var imageCount: Int = 0,

        @SerializedName("position")
        @ColumnInfo(name = "position")
        var position: Int = 0
) {
        /**
         * Two categories are equal when they are the same class and share categoryId and name;
         * preview, imageCount and position are not compared.
         */
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.let { this::class == it::class } == true) {
                        val category = other as ImageCategory
                        return categoryId == category.categoryId && name == category.name
                }

                return false
        }

        /**
         * Folds preview, name, categoryId and position into the hash with a multiplier of 31. If
         * any step throws, the failure is logged with the field values and 0 is returned.
         */
        override fun hashCode(): Int {
                var result = 0
                try {
                        result = result * 31 + preview.hashCode()
                        result = result * 31 + name.hashCode()
                        result = result * 31 + categoryId.toString().hashCode()
                        result = result * 31 + position.toString().hashCode()
                } catch (ex: Throwable) {
                        Tools.Static.logCrash("ImageCategory_hashCode()", "!!ERROR hashCode $preview $categoryId $name $position", ex)
                        return 0
                }
                return result
        }
}
