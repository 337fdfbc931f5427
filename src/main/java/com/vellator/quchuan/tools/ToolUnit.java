/*
 * Two ways to render a point count as yuan text.
 */
package com.vellator.quchuan.tools;

public class ToolUnit {
    // 积分换算为元（1积分 = 0.01元）
    public static String remainPoint(int point) {
        return String.format("%.2f", point / 100.0);
    }

    // 同上，只返回可解析为数字的字符串
    public static String remainPoint2(int point) {
        // Plain float text with no fixed decimals: 50 gives "0.5", not "0.50".
        return String.valueOf(point / 100.0f);
    }
}
