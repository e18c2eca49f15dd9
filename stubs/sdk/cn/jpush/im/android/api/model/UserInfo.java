// Stand-in for JMessage's UserInfo model: a chat user's name, app key, nickname, note name and avatar file.
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class UserInfo {

    protected String userName;
    protected String appKey;
    protected String nickname;
    protected String notename;
    protected File avatarFile;

    protected UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return notename;
    }

    public File getAvatarFile() {
        return avatarFile;
    }
}
