/*
 * Turns server status codes into user-facing toasts, and for 401 also logs the user out. One
 * shared instance is kept, but each getInstance call rebinds it to the context passed in, so
 * toast() shows its message and navigates from whichever screen asked last. On 401 it clears the
 * saved user preferences and the matching QcAppliction fields, finishes MainActivity.instance and
 * the current activity, and opens LoginActivity. If loginCreated is already true, a 401 does
 * nothing here.
 */
package com.vellator.quchuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.vellator.quchuan.MainActivity;
import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.activities.LoginActivity;

public class SysToastData {
    private Context context;
    private static SysToastData sysToastData = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private int code1 = 401;
    private int code2 = 402;
    private int code3 = 403;
    private int code4 = 404;
    private int code5 = 500;
    private int code6 = 501;
    private int code7 = 502;
    private int code8 = 503;
    private int code9 = 1001;
    private int code10 = 1002;
    private int code11 = 2001;

    public SysToastData(Context context) {
        this.context = context;
    }

    /**
     * The static field holds the most recent context until the next call replaces it.
     */
    public static SysToastData getInstance(Context cont) {
        if (sysToastData == null) {
            sysToastData = new SysToastData(cont);
        }
        sysToastData.context = cont; // 用当前界面，而不是最早创建它的界面
        return sysToastData;
    }

    /**
     * The 401 path casts context to Activity, so a non-Activity context throws ClassCastException
     * there; codes with no matching branch, such as 200, show nothing.
     */
    public void toast(int code) {
        if (code == code1 && !QcAppliction.loginCreated) {
            // Set before anything else so that a second 401 arriving while this logout is under
            // way skips the whole block.
            QcAppliction.loginCreated = true;
            Toast.makeText(context, "请重新登录！", Toast.LENGTH_SHORT).show();
            preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            editor = preferences.edit();
            // Putting null is the same as removing the key in SharedPreferences, so these entries
            // are deleted rather than stored as null.
            editor.putString("openId", null);
            editor.putString("hashId", null);
            editor.putString("uid", null);
            editor.putString("headimg", null);
            editor.putString("nickname", null);
            editor.putString("cookie", null);
            editor.putString("sex", null);
            editor.putString("hbTime", null);
            editor.putInt("qhbTimes", 0);
            // commit() writes synchronously, so the cleared values are stored before LoginActivity
            // is started.
            editor.commit();
            // The static copies are cleared as well, because clearing the preferences alone leaves
            // these in-memory values unchanged.
            QcAppliction.hashId = null;
            QcAppliction.headimg = null;
            QcAppliction.nickname = null;
            QcAppliction.uid = null;
            QcAppliction.cookie = null;
            QcAppliction.openId = null;
            QcAppliction.sex = null;
            QcAppliction.hbTime = null;
            QcAppliction.qhbTimes = 0;
            QcAppliction.earnFragmentCreated = true;
            // MainActivity.instance must be non-null here, or this throws NullPointerException
            // before the login screen opens.
            MainActivity.instance.finish();
            Intent intent2 = new Intent(context, LoginActivity.class);
            context.startActivity(intent2);
            ((Activity) context).finish();
        } else if (code == code2) {
            Toast.makeText(context, "对不起，您的账号被锁定", Toast.LENGTH_SHORT).show();
        } else if (code == code3) {
            Toast.makeText(context, "对不起，您的操作被禁止", Toast.LENGTH_SHORT).show();
        } else if (code == code4) {
            Toast.makeText(context, "您请求的资源不存在", Toast.LENGTH_SHORT).show();
        } else if (code == code5) {
            Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
        } else if (code == code6) {
            Toast.makeText(context, "检测到系统时间错误，请重新操作", Toast.LENGTH_SHORT).show();
            // Called after the toast is shown for code 501 only.
            QcAppliction.setTimeDelay();
        } else if (code == code7) {
            Toast.makeText(context, "系统维护中...", Toast.LENGTH_SHORT).show();
        } else if (code == code11) {
            Toast.makeText(context, "积分不足", Toast.LENGTH_SHORT).show();
        }
    }
}
