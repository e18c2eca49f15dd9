// Stand-in for JMessage's Flags: whether the SDK can serve a storage call now (its database is open), and the clock.
package cn.jpush.im.android.utils;

import cn.jpush.im.android.database.ImDatabase;
import cn.jpush.im.api.BasicCallback;

public class Flags {
    public static final int ERROR_NOT_READY = 871300;

    public static boolean isAvailable(String label) {
        if (ImDatabase.get() == null) {
            Logger.warn("Flags", label + ": database not open");
            return false;
        }
        return true;
    }

    public static boolean isAvailableWithCallback(String label, BasicCallback callback) {
        if (!isAvailable(label)) {
            CallbackUtils.invoke(callback, ERROR_NOT_READY, "database not open");
            return false;
        }
        return true;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
