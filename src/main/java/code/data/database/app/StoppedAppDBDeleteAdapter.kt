/*
 * Deletes a stopped_apps row by binding only the entity's id, so the other fields of the passed
 * object play no part in which row goes.
 */
package code.data.database.app

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class StoppedAppDBDeleteAdapter : EntityDeleteOrUpdateAdapter<StoppedAppDB>() {
    protected override fun createQuery(): String = "DELETE FROM `stopped_apps` WHERE `id` = ?"

    protected override fun bind(
        statement: SQLiteStatement,
        entity: StoppedAppDB,
    ) {
        statement.bindLong(1, entity.id)
    }
}
