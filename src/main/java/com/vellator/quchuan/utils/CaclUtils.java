/*
 * Debounces clicks across the whole app through one static timestamp.
 */
package com.vellator.quchuan.utils;

import android.os.SystemClock;

public class CaclUtils {
    private static long lastClickTime;

    // 防止重复点击
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        // A rejected click leaves the stamp alone: 1000 is accepted, 1300 rejected, and 1600
        // accepted.
        if (lastClickTime != 0 && time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
