/*
 * Writes a StoppedAppDB, replacing any row with the same id.
 */
package code.data.database.app

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class StoppedAppDBInsertAdapter : EntityInsertAdapter<StoppedAppDB>() {
    /**
     * nullif(?, 0) sends NULL in place of an id of 0, so an entity with id 0 is inserted with a
     * NULL id rather than replacing a row whose id is 0.
     */
    protected override fun createQuery(): String =
        ("INSERT OR REPLACE INTO `stopped_apps` (`id`,`package_name`,`date_stopped`) VALUES" +
                " (nullif(?, 0),?,?)")

    protected override fun bind(
        statement: SQLiteStatement,
        entity: StoppedAppDB,
    ) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.dateStopped)
    }
}
