/*
 * Thin pass-throughs to android.util.Log at info and debug levels.
 */
package com.vellator.quchuan.utils;

import android.util.Log;

public class MyLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
