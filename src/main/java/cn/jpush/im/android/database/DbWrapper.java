/*
 * Holds one SQLiteDatabase from an SQLiteOpenHelper and exposes table, query and transaction calls
 * on it. Synchronous methods call the database directly on the caller's thread. Each async method
 * chains onto a Task supplied by the caller. The database step runs on serialExecutor, a
 * one-thread pool, so async operations from every instance run one at a time in submission order.
 * The result is then handed on through continueWithTask on taskExecutor. The two executors are
 * static and shared by all instances, and clearQueues drops their pending work. Transaction calls
 * are plain forwards, so the caller must pair beginTransaction with endTransaction.
 */
package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.task.ThreadPools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <pre>
 * 1. 支持表事务
 * 2. 支持异步操作
 * </pre>
 */
public final class DbWrapper {
    /**
     * Holds exactly one thread, so two async database steps never overlap and they run in the
     * order they were queued.
     */
    public static final ExecutorService serialExecutor = Executors.newFixedThreadPool(1);
    /**
     * Pool that receives the results of the async methods after the database step. The database
     * work itself is never run here.
     */
    public static final ExecutorService taskExecutor = ThreadPools.getExecutor();

    /**
     * flags starts at 0 and nothing here changes it. Since 0 & 1 is 0, the readable branch is not
     * taken and getWritableDatabase is called.
     */
    static DbWrapper open(SQLiteOpenHelper openHelper) {
        DbWrapper wrapper = new DbWrapper();
        wrapper.database = (wrapper.flags & 1) == 1 ? openHelper.getReadableDatabase() :
                openHelper.getWritableDatabase();
        return wrapper;
    }

    private DbWrapper() {
    }

    /**
     * Removes jobs that are queued but not yet started on both executors. Jobs already running go
     * on. The casts hold for serialExecutor, which comes from newFixedThreadPool, and require
     * ThreadPools.getExecutor to return a ThreadPoolExecutor.
     */
    public static void clearQueues() {
        ((ThreadPoolExecutor) taskExecutor).getQueue().clear();
        ((ThreadPoolExecutor) serialExecutor).getQueue().clear();
    }

    /**
     * Bit 1 selects the readable database in open.
     */
    private int flags = 0;

    /**
     * Set only by open. isOpen, endTransaction and close check it for null before use.
     */
    SQLiteDatabase database;

    // 表方法

    public final long insert(String table, ContentValues contentValues) {
        // CONFLICT_IGNORE：保持旧值同时忽略后续值
        return database.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public final Cursor rawQuery(String sql, String[] params) {
        return database.rawQuery(sql, params);
    }

    /**
     *
     * @param table     表名
     * @param columns   列名
     * @param selection where
     * @param params    参数
     * @param orders    排序
     * @param limit     数量
     */
    public final Cursor query(String table, String[] columns, String selection,
                              String[] params, String orders,
                              String limit) {
        // A null limit selects the seven-argument overload. A limit such as "10" goes through the
        // eight-argument one. groupBy and having are always passed as null.
        if (limit != null) {
            return database.query(table, columns, selection, params,
                    null, null, orders, limit);
        } else {
            return database.query(table, columns, selection, params,
                    null, null, orders);
        }
    }

    /**
     * 在serialExecutor上插入数据，结果交由taskExecutor返回
     *
     * @param task 异步任务
     * @param table 表名
     * @param contentValues 数据
     * @return 执行结果
     */
    public final Task<Long> insertAsync(final Task<Void> task, final String table, final ContentValues contentValues) {
        // The first step runs insert on serialExecutor once the given task finishes. insert uses
        // CONFLICT_IGNORE, so a row that collides yields -1 instead of a row id.
        return task.continueWith(new Continuation<Void, Long>() {
            @Override
            public Long then(Task<Void> task) throws Exception {
                return insert(table, contentValues);
            }
        }, serialExecutor).continueWithTask(new Continuation<Long, Task<Long>>() {
            @Override
            public Task<Long> then(Task<Long> task) throws Exception {
                return task;
            }
        }, taskExecutor);
    }

    /**
     *
     * @param table 表名
     * @param values 值
     * @param whereClause where条件
     * @param whereArgs where的参数
     */
    public final Task<Boolean> updateAsync(final Task<Void> task, final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
        // database.update returns the number of changed rows, boxed here as an Object.
        return task.continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                return database.update(table, values, whereClause, whereArgs);
            }
        }, serialExecutor).continueWithTask(new Continuation<Object, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Object> task) throws Exception {
                // Casts the row count back to Integer and maps it to a flag. For example, 3 rows
                // gives true and 0 rows gives false.
                return Task.forResult(((Integer) task.getResult()).intValue() > 0);
            }
        }, taskExecutor);
    }

    /**
     *
     * @param table 表名
     * @param whereClause where条件
     * @param whereArgs where参数
     */
    public final Task<Boolean> deleteAsync(final Task<Void> task, final String table, final String whereClause, final String[] whereArgs) {
        return task.continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // Returns the number of deleted rows, which the next step turns into a Boolean the
                // same way updateAsync does.
                return database.delete(table, whereClause, whereArgs);
            }
        }, serialExecutor).continueWithTask(new Continuation<Object, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Object> task) throws Exception {
                return Task.forResult(((Integer) task.getResult()).intValue() > 0);
            }
        }, taskExecutor);
    }

    /**
     * Three steps: the query and the wrapping both run on serialExecutor, and the cursor is then
     * handed over on taskExecutor.
     */
    public final Task<Cursor> rawQueryAsync(final Task<Void> task, final String sql, final String[] params) {
        return task.continueWith(new Continuation<Void, Cursor>() {
            @Override
            public Cursor then(Task<Void> task) throws Exception {
                return database.rawQuery(sql, params);
            }
        }, serialExecutor).continueWith(new Continuation<Cursor, Cursor>() {
            @Override
            public Cursor then(Task<Cursor> task) throws Exception {
                // Wraps with serialExecutor, so on platforms below API 14 the cursor's later close
                // is queued behind other database work.
                Cursor cursor = AsyncCursor.wrap(task.getResult(), serialExecutor);
                // getCount makes the query run now, on the serial thread, instead of on whatever
                // thread first reads rows.
                cursor.getCount(); // Force load
                return cursor;
            }
        }, serialExecutor).continueWithTask(new Continuation<Cursor, Task<Cursor>>() {
            @Override
            public Task<Cursor> then(Task<Cursor> task) throws Exception {
                return task;
            }
        }, taskExecutor);
    }


    /**
     * Runs on the caller's thread with no ordering against work queued on serialExecutor.
     */
    public final void execSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * False both before open has set database and after the database is closed.
     */
    public final boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Returns true when at least one row changed, so an update matching no rows gives false.
     */
    public final boolean update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return database.update(table, contentValues, whereClause, whereArgs) > 0;
    }

    public final boolean delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs) > 0;
    }

    // 事务方法

    /**
     * <pre>
     * 开启事务
     * 注意：
     * 1. 不允许嵌套
     * 2. 开启事务后，必须释放事务
     * 例：
     *
     * beginTransaction();
     * try {
     *     ...do something
     *
     *     setTransactionSuccessful();
     * } catch(Exception e) {
     * } finally {
     *     endTransaction();
     * }
     *
     * </pre>
     */
    public final void beginTransaction() {
        // Each call must be followed by endTransaction, even on failure, as the example above
        // shows.
        database.beginTransaction();
    }

    /**
     * <pre>
     * 事务处理完毕
     * </pre>
     */
    public final void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * 释放事务
     */
    public final void endTransaction() {
        // Skipped when open never set database, so a finally block can call this safely even then.
        if (database != null) {
            database.endTransaction();
        }
    }

    /**
     * 是否开启事务，避免嵌套
     */
    public final boolean inTransaction() {
        // Lets a caller check before beginTransaction, since nesting is not allowed here.
        return database != null && database.inTransaction();
    }

    /**
     * The database is closed but not set to null. isOpen then reports false through
     * database.isOpen.
     */
    public final void close() {
        if (database != null) {
            database.close();
        }
    }
}
