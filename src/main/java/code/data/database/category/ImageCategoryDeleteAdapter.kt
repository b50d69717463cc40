/*
 * Deletes an image_category row by its category_id alone; the other fields of the passed
 * ImageCategory play no part in choosing the row.
 */
package code.data.database.category

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class ImageCategoryDeleteAdapter : EntityDeleteOrUpdateAdapter<ImageCategory>() {
    protected override fun createQuery(): String = "DELETE FROM `image_category` WHERE `category_id` = ?"

    protected override fun bind(
        statement: SQLiteStatement,
        entity: ImageCategory,
    ) {
        statement.bindLong(1, entity.categoryId)
    }
}
