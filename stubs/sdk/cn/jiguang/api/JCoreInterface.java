// Stand-in for JCore's JCoreInterface: the signed-in user's uid and this app's key.
package cn.jiguang.api;

import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.api.JMessageClient;

public class JCoreInterface {
    public static long getUid() {
        return SessionManager.getUserId();
    }

    public static String getAppKey() {
        return JMessageClient.APP_KEY;
    }
}
