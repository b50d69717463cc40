/*
 * Maps AppDB objects to rows of the apps table and back through Room. The constructor builds one
 * statement adapter for each kind of write, all tied to the same RoomDatabase. Each write method
 * wraps its adapter call in beginTransaction, setTransactionSuccessful and endTransaction, so an
 * exception skips the success mark and the work is rolled back. Reads open a cursor, look up each
 * column position by name once, then build one AppDB per row. getAllAppsFlowable differs from
 * getAll: it drops rows whose date_deleted is nonzero, sorts by name, and runs again whenever the
 * apps table changes.
 */
package code.data.database.app;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDBDao_Impl implements AppDBDao {
    // Shared by every adapter and query below; all transactions begin and end on this database.
    private final RoomDatabase db;

    // Used only by insert; rows that clash with existing data are skipped rather than raising an
    // error.
    private final EntityInsertionAdapter<AppDB> insertAdapter;

    // Used by insertAll; a clashing row is replaced by the new one.
    private final EntityInsertionAdapter<AppDB> insertOrReplaceAdapter;

    // Matches on id alone, so delete and the list form of deleteAll ignore every other field of
    // the AppDB passed in.
    private final EntityDeletionOrUpdateAdapter<AppDB> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<AppDB> updateAdapter;

    // One compiled statement reused across deleteAll() calls; it is acquired and released around
    // each use.
    private final SharedSQLiteStatement deleteAllStatement;

    public AppDBDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<AppDB>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, so an AppDB whose id is 0 is
                // inserted with a NULL id instead of 0.
                return "INSERT OR IGNORE INTO `apps` (`id`,`package_name`,`name`,`version_name`,`version_code`,`system`,`cache_size`,`data_size`,`total_size`,`date_added`,`date_deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppDB value) {
                // Parameter indexes 1 to 11 follow the column order in the query above, so the
                // column list and these binds must change together.
                statement.bindLong(1, value.getId());
                // The three string fields may be null and are bound as SQL NULL; the numeric
                // getters are bound directly.
                if (value.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPackageName());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getVersionName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVersionName());
                }
                statement.bindLong(5, value.getVersionCode());
                statement.bindLong(6, value.getSystem());
                statement.bindLong(7, value.getCacheSize());
                statement.bindLong(8, value.getDataSize());
                statement.bindLong(9, value.getTotalSize());
                statement.bindLong(10, value.getDateAdded());
                statement.bindLong(11, value.getDateDeleted());
            }
        };
        this.insertOrReplaceAdapter = new EntityInsertionAdapter<AppDB>(database) {
            @Override
            protected String createQuery() {
                // Binds exactly as the ignore adapter does; only the conflict clause differs.
                return "INSERT OR REPLACE INTO `apps` (`id`,`package_name`,`name`,`version_name`,`version_code`,`system`,`cache_size`,`data_size`,`total_size`,`date_added`,`date_deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppDB value) {
                statement.bindLong(1, value.getId());
                if (value.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPackageName());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getVersionName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVersionName());
                }
                statement.bindLong(5, value.getVersionCode());
                statement.bindLong(6, value.getSystem());
                statement.bindLong(7, value.getCacheSize());
                statement.bindLong(8, value.getDataSize());
                statement.bindLong(9, value.getTotalSize());
                statement.bindLong(10, value.getDateAdded());
                statement.bindLong(11, value.getDateDeleted());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AppDB>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `apps` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppDB value) {
                // Only the id is bound, matching the single placeholder in the WHERE clause.
                statement.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AppDB>(database) {
            @Override
            protected String createQuery() {
                // id appears twice: SET writes the AppDB's id and WHERE finds the row by the same
                // value, so the key stays unchanged. With OR ABORT, a constraint violation throws
                // and undoes this statement.
                return "UPDATE OR ABORT `apps` SET `id` = ?,`package_name` = ?,`name` = ?,`version_name` = ?,`version_code` = ?,`system` = ?,`cache_size` = ?,`data_size` = ?,`total_size` = ?,`date_added` = ?,`date_deleted` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, AppDB value) {
                statement.bindLong(1, value.getId());
                if (value.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPackageName());
                }
                if (value.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getName());
                }
                if (value.getVersionName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVersionName());
                }
                statement.bindLong(5, value.getVersionCode());
                statement.bindLong(6, value.getSystem());
                statement.bindLong(7, value.getCacheSize());
                statement.bindLong(8, value.getDataSize());
                statement.bindLong(9, value.getTotalSize());
                statement.bindLong(10, value.getDateAdded());
                statement.bindLong(11, value.getDateDeleted());
                // The twelfth parameter fills the WHERE id placeholder.
                statement.bindLong(12, value.getId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in apps is removed.
                return "DELETE FROM apps";
            }
        };
    }

    @Override
    public long insert(AppDB appDomain) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the new row id, or -1 when OR IGNORE skipped the row.
            long result = this.insertAdapter.insertAndReturnId(appDomain);
            this.db.setTransactionSuccessful();
            return result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<AppDB> apps) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole list shares one transaction, so a failure on any element also rolls back
            // the elements written before it.
            this.insertOrReplaceAdapter.insert(apps);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int delete(AppDB appDomain) {
        int result;
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle returns how many rows were deleted, 0 when no row has that id.
            result = this.deleteAdapter.handle(appDomain);
            this.db.setTransactionSuccessful();
            return result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<AppDB> apps) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Every element is deleted inside this one transaction; the per-row counts are not
            // returned.
            this.deleteAdapter.handleMultiple(apps);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void update(AppDB appDomain) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The affected-row count is discarded, so updating an id that is not stored does
            // nothing and reports nothing.
            this.updateAdapter.handle(appDomain);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void updateAll(List<AppDB> apps) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Either every element's update commits or, if one throws, none does.
            this.updateAdapter.handleMultiple(apps);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void makeAllChanges(List<AppDB> firstList, List<AppDB> secondList, List<AppDB> thirdList) {
        // Any DAO methods the default implementation calls on this instance open nested
        // transactions inside this one; if any of them throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back all three lists' changes together.
        this.db.beginTransaction();
        try {
            // Runs the interface's default implementation inside a single transaction
            AppDBDao.DefaultImpls.makeAllChanges(this, firstList, secondList, thirdList);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the outer finally, so the shared
        // statement is returned even when begin or execute throws.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        try {
            this.db.beginTransaction();
            try {
                // Number of rows deleted; 0 on an empty table.
                int result = _stmt.executeUpdateDelete();
                this.db.setTransactionSuccessful();
                return result;
            } finally {
                this.db.endTransaction();
            }
        } finally {
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<AppDB> getAll() {
        // The query takes no arguments, hence 0 bind slots.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM apps ORDER BY id ASC", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            // Positions are resolved once before the loop; a missing column throws here instead of
            // giving wrong data per row.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(cursor, "version_name");
            int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(cursor, "version_code");
            int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(cursor, "system");
            int _cursorIndexOfCacheSize = CursorUtil.getColumnIndexOrThrow(cursor, "cache_size");
            int _cursorIndexOfDataSize = CursorUtil.getColumnIndexOrThrow(cursor, "data_size");
            int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "total_size");
            int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(cursor, "date_added");
            int _cursorIndexOfDateDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "date_deleted");
            // Sized from the row count, so the list does not grow while filling.
            ArrayList<AppDB> _result = new ArrayList<AppDB>(cursor.getCount());
            // The loop leaves only through the return once the cursor is exhausted; an empty table
            // yields an empty list.
            while (true) {
                if (cursor.moveToNext()) {
                    // Constructor arguments follow the table's column order; only the three string
                    // columns are checked for NULL.
                    AppDB _item = new AppDB(cursor.getLong(_cursorIndexOfId), cursor.isNull(_cursorIndexOfPackageName) ? null : cursor.getString(_cursorIndexOfPackageName), cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName), cursor.isNull(_cursorIndexOfVersionName) ? null : cursor.getString(_cursorIndexOfVersionName), cursor.getLong(_cursorIndexOfVersionCode), cursor.getInt(_cursorIndexOfSystem), cursor.getLong(_cursorIndexOfCacheSize), cursor.getLong(_cursorIndexOfDataSize), cursor.getLong(_cursorIndexOfTotalSize), cursor.getLong(_cursorIndexOfDateAdded), cursor.getLong(_cursorIndexOfDateDeleted));
                    _result.add(_item);
                } else {
                    return _result;
                }
            }
        } finally {
            // Cursor and query are freed in finally, even if building an AppDB throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public Flowable<List<AppDB>> getAllAppsFlowable() {
        // Rows with a nonzero date_deleted are left out; NOCASE sorts "apple" before "Banana"
        // instead of after it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM apps WHERE date_deleted=0 ORDER BY name COLLATE NOCASE ASC", 0);
        // The table list names apps, so the Flowable reruns call and emits a fresh list after each
        // change to that table.
        return RxRoom.createFlowable(this.db, false, new String[]{"apps"}, new Callable<List<AppDB>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<AppDB> call() throws Exception {
                // A new cursor is opened on each run and closed in finally, while the statement
                // stays held for later runs.
                Cursor _cursor = DBUtil.query(AppDBDao_Impl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
                    int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
                    int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
                    int _cursorIndexOfCacheSize = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_size");
                    int _cursorIndexOfDataSize = CursorUtil.getColumnIndexOrThrow(_cursor, "data_size");
                    int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_size");
                    int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                    int _cursorIndexOfDateDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "date_deleted");
                    ArrayList<AppDB> _result = new ArrayList<AppDB>(_cursor.getCount());
                    while (true) {
                        if (_cursor.moveToNext()) {
                            AppDB _item = new AppDB(_cursor.getLong(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfPackageName) ? null : _cursor.getString(_cursorIndexOfPackageName), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName), _cursor.isNull(_cursorIndexOfVersionName) ? null : _cursor.getString(_cursorIndexOfVersionName), _cursor.getLong(_cursorIndexOfVersionCode), _cursor.getInt(_cursorIndexOfSystem), _cursor.getLong(_cursorIndexOfCacheSize), _cursor.getLong(_cursorIndexOfDataSize), _cursor.getLong(_cursorIndexOfTotalSize), _cursor.getLong(_cursorIndexOfDateAdded), _cursor.getLong(_cursorIndexOfDateDeleted));
                            _result.add(_item);
                        } else {
                            return _result;
                        }
                    }
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        // Every AppDB column maps to a plain string or number, so no type converters are listed.
        return Collections.emptyList();
    }
}
