/*
 * Builds the cookie text "hashId=<value>" from the shared session hashId, or "" when none is set.
 */
package com.vellator.quchuan.tools;

import android.text.TextUtils;

import com.vellator.quchuan.QcAppliction;

public class ToolCookie {
    // 网页使用的 cookie：当前用户的 hashId
    public static String getCookie() {
        return TextUtils.isEmpty(QcAppliction.hashId) ? "" : "hashId=" + QcAppliction.hashId;
    }
}
