// Stand-in for JMessage's JMessageClient: chat sign-in (login, getMyInfo, logout) and user/group look-up.
// No chat service is rebuilt: a non-empty name and password sign in, the users signed in here are the users known,
// and groups are those of ImServer.
package cn.jpush.im.android.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.ImServer;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    /** This app's key: the one the app hands the chat screen (AuthorInfoActivity). */
    public static final String APP_KEY = "YOUR_JMESSAGE_APP_KEY";

    private static final Map<String, UserInfo> users = new HashMap<>();
    private static UserInfo myInfo;

    public static void login(String username, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.gotResult(871301, "username or password is empty");
            return;
        }
        synchronized (users) {
            myInfo = users.get(username);
            if (myInfo == null) {
                myInfo = new UserInfo(username, APP_KEY) { };
                users.put(username, myInfo);
            }
        }
        callback.gotResult(0, "Success");
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void logout() {
        myInfo = null;
    }

    public static void getUserInfo(String username, String appKey, GetUserInfoCallback callback) {
        UserInfo info;
        synchronized (users) {
            info = users.get(username);
        }
        if (info != null && (TextUtils.isEmpty(appKey) || appKey.equals(info.getAppKey()))) {
            callback.gotResult(0, "Success", info);
        } else {
            callback.gotResult(898002, "user not exist", null);
        }
    }

    /** A group the IM server (ImServer) knows is stored here and answered. */
    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        String name = ImServer.get().groupName(groupId);
        if (name == null) {
            callback.gotResult(898003, "group not exist", null);
            return;
        }
        GroupStorage.save(groupId, name);
        callback.gotResult(0, "Success", GroupStorage.find(groupId));
    }
}
