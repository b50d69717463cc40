/*
 * Writes all five ImageCategory fields into image_category, replacing any row with the same
 * category_id.
 */
package code.data.database.category

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class ImageCategoryInsertAdapter : EntityInsertAdapter<ImageCategory>() {
    /**
     * Unlike the stopped-apps insert there is no nullif here, so a categoryId of 0 is stored as 0;
     * Int fields are bound as Long.
     */
    protected override fun createQuery(): String =
        ("INSERT OR REPLACE INTO `image_category` (`category_id`,`name`,`url_preview`,`image_count`,`position`)" +
                " VALUES (?,?,?,?,?)")

    protected override fun bind(
        statement: SQLiteStatement,
        entity: ImageCategory,
    ) {
        statement.bindLong(1, entity.categoryId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.preview)
        statement.bindLong(4, entity.imageCount.toLong())
        statement.bindLong(5, entity.position.toLong())
    }
}
