/*
 * Reports whether external storage is mounted and picks a root directory to match.
 */
package com.velvenia.yueyouba.imageload;

import android.os.Environment;

public class CommonUtil {

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 有SD卡时为SD卡根目录，否则为/data/data */
    public static String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Environment.getDataDirectory() is "/data", so the fallback path is "/data/data".
        return Environment.getDataDirectory().getAbsolutePath() + "/data";
    }
}
