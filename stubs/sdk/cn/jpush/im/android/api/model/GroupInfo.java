// Stand-in for JMessage's GroupInfo model: a chat group's id, name and avatar file.
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class GroupInfo {

    protected long groupId;
    protected String groupName;
    protected File avatarFile;

    protected GroupInfo(long groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public long getGroupID() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public File getAvatarFile() {
        return avatarFile;
    }
}
