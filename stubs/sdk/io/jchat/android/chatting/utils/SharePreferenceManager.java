// Stand-in for JChat's SharePreferenceManager: keeps the cached chat password and avatar path in shared preferences.
package io.jchat.android.chatting.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {

    private static SharedPreferences prefs;

    public static void init(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setCachedPsw(String psw) {
        prefs.edit().putString("CachedPsw", psw).apply();
    }

    public static void setCachedAvatarPath(String path) {
        prefs.edit().putString("CachedAvatarPath", path).apply();
    }
}
