// Stand-in for JMessage's UserInfoStorage: the user table (user infos, note names, friend / blacklist / no-disturb flags).
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.database.ImDatabase;
import cn.jpush.im.android.helpers.sync.ContactSyncTask;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UserInfoStorage {
    public static final String FRIEND = "is_friend";
    public static final String BLACKLIST = "in_blacklist";
    public static final String NO_DISTURB = "no_disturb";
    private static final UserInfoStorage instance = new UserInfoStorage();

    public static UserInfoStorage getInstance() {
        return instance;
    }

    /** Stores a user's info (a user seen again keeps its flags and note name). */
    public static void save(long uid, String username, String appKey, String nickname) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("appkey", appKey);
        values.put("nickname", nickname);
        if (!DbAccess.update(ImDatabase.USERS, values, "uid = ?", new String[]{String.valueOf(uid)})) {
            values.put("uid", uid);
            DbAccess.insert(ImDatabase.USERS, values);
        }
    }

    /** Marks the users as friends with their note name and display name (a null field leaves the stored one). */
    public void updateRemarks(Map<Long, ContactSyncTask.RemarkEntry> remarks) {
        for (Map.Entry<Long, ContactSyncTask.RemarkEntry> entry : remarks.entrySet()) {
            ContentValues values = new ContentValues();
            values.put(FRIEND, 1);
            if (entry.getValue() != null && entry.getValue().remark != null) {
                values.put("notename", entry.getValue().remark);
            }
            if (entry.getValue() != null && entry.getValue().displayName != null) {
                values.put("display_name", entry.getValue().displayName);
            }
            DbAccess.update(ImDatabase.USERS, values, "uid = ?", new String[]{String.valueOf(entry.getKey())});
        }
    }

    public static void setFriend(long uid, boolean friend) {
        setFlag(FRIEND, Collections.singletonList(uid), friend);
    }

    public static void removeFriends(Collection<Long> uids) {
        setFlag(FRIEND, uids, false);
    }

    public static void setInBlacklist(Collection<Long> uids, boolean inBlacklist) {
        setFlag(BLACKLIST, uids, inBlacklist);
    }

    public static void setNoDisturb(Collection<Long> uids, boolean noDisturb) {
        setFlag(NO_DISTURB, uids, noDisturb);
    }

    private static void setFlag(String column, Collection<Long> uids, boolean on) {
        ContentValues values = new ContentValues();
        values.put(column, on ? 1 : 0);
        for (Long uid : uids) {
            DbAccess.update(ImDatabase.USERS, values, "uid = ?", new String[]{String.valueOf(uid)});
        }
    }

    /** Makes uids exactly the users whose flag column is set. */
    public static void resetList(String column, Collection<Long> uids) {
        ContentValues values = new ContentValues();
        values.put(column, 0);
        DbAccess.update(ImDatabase.USERS, values, null, null);
        setFlag(column, uids, true);
    }

    public static Set<Long> idsWith(String column) {
        return ids(DbAccess.query(ImDatabase.USERS, new String[]{"uid"}, column + " = 1", null, "uid", null));
    }

    static Set<Long> ids(Cursor cursor) {
        Set<Long> ids = new LinkedHashSet<Long>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /** The stored user of that name and app key (empty: this app's key), or null. */
    public static UserInfo find(String username, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            appKey = JCoreInterface.getAppKey();
        }
        Cursor cursor = DbAccess.query(ImDatabase.USERS, new String[]{"nickname", "notename"}, "username = ? AND appkey = ?",
                new String[]{username, appKey}, null, "1");
        try {
            return cursor.moveToFirst() ? new StoredUser(username, appKey, cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    private static class StoredUser extends UserInfo {
        StoredUser(String username, String appKey, String nickname, String notename) {
            super(username, appKey);
            this.nickname = nickname;
            this.notename = notename;
        }
    }
}
