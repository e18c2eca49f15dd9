// Stand-in for JMessage's CallbackUtils: answers a callback if there is one.
package cn.jpush.im.android.utils;

import cn.jpush.im.api.BasicCallback;

public class CallbackUtils {
    public static void invoke(BasicCallback callback, int code, String message) {
        if (callback != null) {
            callback.gotResult(code, message);
        }
    }
}
