// Stand-in for JMessage's SessionManager: the signed-in user's uid (as the IM server knows the JMessageClient user)
// and the session flag that sync events set.
package cn.jpush.im.android;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

public class SessionManager {
    private static volatile int flag;

    public static void setFlag(int value) {
        flag = value;
    }

    /** The signed-in user's uid, 0 when nobody is signed in. */
    public static long getUserId() {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? 0 : ImServer.get().uid(me.getUserName());
    }
}
