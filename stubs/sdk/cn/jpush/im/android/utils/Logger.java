// Stand-in for JMessage's Logger: the SDK's log, on android.util.Log.
package cn.jpush.im.android.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? "JMessage" : tag;
    }

    public static void log(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag(tag), msg, e);
    }
}
