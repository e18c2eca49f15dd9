// Stand-in for JMessage's GroupStorage: the group table (group names, blocked and no-disturb flags).
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.database.ImDatabase;

import java.util.Collection;
import java.util.Set;

public class GroupStorage {
    public static final String BLOCKED = "is_blocked";
    public static final String NO_DISTURB = "no_disturb";

    /** Stores a group's name (a group seen again keeps its flags). */
    public static void save(long gid, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        if (!DbAccess.update(ImDatabase.GROUPS, values, "gid = ?", new String[]{String.valueOf(gid)})) {
            values.put("gid", gid);
            DbAccess.insert(ImDatabase.GROUPS, values);
        }
    }

    /** Writes values into the row of every group; returns how many rows changed. */
    public static int update(Collection<Long> gids, ContentValues values) {
        int changed = 0;
        for (Long gid : gids) {
            if (DbAccess.update(ImDatabase.GROUPS, values, "gid = ?", new String[]{String.valueOf(gid)})) {
                changed++;
            }
        }
        return changed;
    }

    /** Makes gids exactly the groups whose flag column is set. */
    public static void resetList(String column, Collection<Long> gids) {
        ContentValues values = new ContentValues();
        values.put(column, 0);
        DbAccess.update(ImDatabase.GROUPS, values, null, null);
        values.put(column, 1);
        update(gids, values);
    }

    public static Set<Long> idsWith(String column) {
        return UserInfoStorage.ids(DbAccess.query(ImDatabase.GROUPS, new String[]{"gid"}, column + " = 1", null, "gid", null));
    }

    /** The stored group, or null. */
    public static GroupInfo find(long gid) {
        Cursor cursor = DbAccess.query(ImDatabase.GROUPS, new String[]{"name"}, "gid = ?", new String[]{String.valueOf(gid)}, null, "1");
        try {
            return cursor.moveToFirst() ? new StoredGroup(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    private static class StoredGroup extends GroupInfo {
        StoredGroup(String name) {
            super(name);
        }
    }
}
