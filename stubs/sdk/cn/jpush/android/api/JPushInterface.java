// Stand-in for JPush's JPushInterface: no push service is reached; it keeps whether push is stopped (across restarts).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    public static void stopPush(Context context) {
        state(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        state(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean("stopped", false);
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
