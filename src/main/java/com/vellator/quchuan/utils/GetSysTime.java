/*
 * Estimates server time as the device clock plus the QcAppliction.timeDelay offset.
 */
package com.vellator.quchuan.utils;

import com.vellator.quchuan.QcAppliction;

public class GetSysTime {
    // 服务器时间
    public static long getsysTime() {
        return System.currentTimeMillis() + QcAppliction.timeDelay;
    }
}
