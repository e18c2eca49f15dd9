// Stand-in for JMessage's FileCleaner: deletes files the SDK no longer needs.
package cn.jpush.im.android.storage;

import java.io.File;

public class FileCleaner {
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
