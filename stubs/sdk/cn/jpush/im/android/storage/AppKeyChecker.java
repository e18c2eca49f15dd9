// Stand-in for JMessage's AppKeyChecker: whether a user's info is stored here.
package cn.jpush.im.android.storage;

public class AppKeyChecker {
    public static boolean isUserCached(String username, String appKey) {
        return UserInfoStorage.find(username, appKey) != null;
    }
}
