// Stand-in for JMessage's UserInfoBatchLoader: fetches users' infos from the IM server and stores them here,
// with whether each is a friend of the signed-in user.
package cn.jpush.im.android.utils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImServer;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.storage.UserInfoStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserInfoBatchLoader {
    public static final int ERROR_USER_NOT_EXIST = 898002;

    public interface ResultCallback {
        void gotResult(int code, String message, List<String> usernames);
    }

    public static void load(List<Long> uids, ResultCallback callback) {
        List<String> usernames = new ArrayList<String>();
        Set<Long> friends = ImServer.get().users(SessionManager.getUserId(), 100);
        for (Long uid : uids) {
            String username = ImServer.get().username(uid);
            if (username == null) {
                callback.gotResult(ERROR_USER_NOT_EXIST, "user not exist: " + uid, null);
                return;
            }
            UserInfoStorage.save(uid, username, JCoreInterface.getAppKey(), ImServer.get().nickname(uid));
            UserInfoStorage.setFriend(uid, friends.contains(uid));
            usernames.add(username);
        }
        callback.gotResult(0, "Success", usernames);
    }
}
