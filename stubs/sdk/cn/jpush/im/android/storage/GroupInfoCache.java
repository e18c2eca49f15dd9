// Stand-in for JMessage's GroupInfoCache: group infos as stored in the group table.
package cn.jpush.im.android.storage;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.GroupInfo;

public class GroupInfoCache {
    public static GroupInfo getGroupInfo(long gid) {
        return GroupStorage.find(gid);
    }

    /** The title of a group without a name: the given title, else the group id. */
    public static String getGroupTitle(long gid, String title) {
        return TextUtils.isEmpty(title) ? String.valueOf(gid) : title;
    }

    public static boolean contains(long gid) {
        return GroupStorage.find(gid) != null;
    }
}
