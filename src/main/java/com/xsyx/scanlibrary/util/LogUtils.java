/*
 * Writes debug messages to logcat under the ScanLibrary tag.
 */
package com.xsyx.scanlibrary.util;

import android.util.Log;

public class LogUtils {
    public static void log(String msg) {
        Log.d("ScanLibrary", msg);
    }
}
