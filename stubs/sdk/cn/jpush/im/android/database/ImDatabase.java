// Stand-in for JMessage's database helper: opens the SDK's SQLite database through DbWrapper, creates its tables and
// hands an older database to DbUpgrader.
package cn.jpush.im.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.upgrade.DbUpgrader;

public class ImDatabase extends SQLiteOpenHelper {
    public static final int VERSION = 12;
    public static final String CONVERSATIONS = "jpush_conversation";
    public static final String USERS = "jpush_users";
    public static final String GROUPS = "jpush_groups";
    public static final String SYNC_EVENTS = "jpush_sync_events";

    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS " + CONVERSATIONS + " (id TEXT PRIMARY KEY, type TEXT, target_id TEXT,"
                    + " target_appkey TEXT, msg_table_name TEXT, title TEXT, avatar TEXT, unread_cnt INTEGER DEFAULT 0,"
                    + " extra TEXT, latest_type TEXT, latest_text TEXT, latest_date INTEGER, last_read_msg_id INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + USERS + " (uid INTEGER PRIMARY KEY, username TEXT, appkey TEXT, nickname TEXT,"
                    + " notename TEXT, display_name TEXT, is_friend INTEGER DEFAULT 0, in_blacklist INTEGER DEFAULT 0,"
                    + " no_disturb INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + GROUPS + " (gid INTEGER PRIMARY KEY, name TEXT, is_blocked INTEGER DEFAULT 0,"
                    + " no_disturb INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS " + SYNC_EVENTS + " (event_id INTEGER PRIMARY KEY, sync_key INTEGER, sequence INTEGER,"
                    + " sync_type INTEGER, event_type INTEGER, create_time INTEGER)"
    };

    private static DbWrapper wrapper;

    private ImDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /** Opens (creating or upgrading) the named database and makes it the one the SDK's storage uses. */
    public static synchronized DbWrapper open(Context context, String name) {
        if (wrapper != null) {
            wrapper.close();
        }
        wrapper = DbWrapper.open(new ImDatabase(context, name));
        return wrapper;
    }

    /** The open database, or null before open. */
    public static synchronized DbWrapper get() {
        return wrapper != null && wrapper.isOpen() ? wrapper : null;
    }

    /** Creates the SDK's tables that are missing (the conversation table has had this schema since version 1). */
    public static void createTables(SQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DbUpgrader.upgrade(db, oldVersion);
        createTables(db);
    }
}
