// Stand-in for JMessage's GroupInfo model: a chat group's name and avatar file.
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class GroupInfo {

    protected String groupName;
    protected File avatarFile;

    protected GroupInfo(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public File getAvatarFile() {
        return avatarFile;
    }
}
