// Stand-in for JMessage's UserInfoCache: user infos as stored in the user table.
package cn.jpush.im.android.storage;

import cn.jpush.im.android.api.model.UserInfo;

public class UserInfoCache {
    private static final UserInfoCache instance = new UserInfoCache();

    public static UserInfoCache getInstance() {
        return instance;
    }

    public static UserInfo getUserInfo(String username, String appKey) {
        return UserInfoStorage.find(username, appKey);
    }
}
