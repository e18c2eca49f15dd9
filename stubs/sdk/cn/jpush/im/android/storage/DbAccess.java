// Stand-in for JMessage's DbAccess: the storage layer's access to the open database (ImDatabase), sync and async.
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.database.DbWrapper;
import cn.jpush.im.android.database.ImDatabase;
import cn.jpush.im.android.tasks.Task;

public class DbAccess {
    private static final cn.jpush.im.android.task.Task<Void> NOW = cn.jpush.im.android.task.Task.forResult(null);

    private static DbWrapper db() {
        DbWrapper db = ImDatabase.get();
        if (db == null) {
            throw new IllegalStateException("JMessage database is not open");
        }
        return db;
    }

    public static Cursor query(String table, String[] columns, String selection, String[] args, String orderBy, String limit) {
        return db().query(table, columns, selection, args, orderBy, limit);
    }

    public static Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public static Task<Cursor> rawQueryAsync(String sql, String[] args) {
        return Task.from(db().rawQueryAsync(NOW, sql, args));
    }

    public static long insert(String table, ContentValues values) {
        return db().insert(table, values);
    }

    public static boolean update(String table, ContentValues values, String where, String[] args) {
        return db().update(table, values, where, args);
    }

    public static Task<Boolean> updateAsync(String table, ContentValues values, String where, String[] args) {
        return Task.from(db().updateAsync(NOW, table, values, where, args));
    }

    public static Task<Boolean> deleteAsync(String table, String where, String[] args) {
        return Task.from(db().deleteAsync(NOW, table, where, args));
    }

    public static void execSQL(String sql) {
        db().execSql(sql);
    }
}
