/*
 * Formats millisecond timestamps in the device's default time zone to the day, minute or second.
 */
package com.vellator.quchuan.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolDate {
    // 日期（按天），用于判断是否同一天
    public static String getDate(long time) {
        // A new formatter is built on every call, so no formatter state is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String getDate3(Long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static String getDate5(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
