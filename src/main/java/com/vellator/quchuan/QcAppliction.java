/*
 * Holds app-wide state in static fields for the whole process. onCreate loads the saved session
 * and app keys from the private "user" preferences, builds two image option sets, initialises the
 * shared ImageLoader and can redirect the upload zone. setTimeDelay records the offset between the
 * server clock and the local clock. showToast lets any thread show a short toast, so callers
 * depend on onCreate having run first.
 */
package com.vellator.quchuan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.common.Config;
import com.qiniu.common.Zone;
import com.vellator.quchuan.utils.NetRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QcAppliction extends Application {
    public static QcAppliction instance;
    public static String account, hashId, openId, uid, headimg, nickname, sex, cookie, hbTime;
    public static String isNewUesr = "no";
    public static String wxappid, wxappkey, qqappid, qqappkey;
    public static int noticeId, qhbTimes;
    /**
     * Server clock minus local clock, in milliseconds; stays 0 until setTimeDelay gets a reply
     * with code 1.
     */
    public static long timeDelay;
    public static boolean isSetShortcut, loginCreated, earnFragmentCreated;
    public static DisplayImageOptions options, options2;

    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // showToast posts through this handler and uses instance, so it can be called from any
        // thread but only after onCreate has run.
        mainHandler = new Handler(Looper.getMainLooper());
        // Missing keys fall back to null, "no", 0 or false; loginCreated and earnFragmentCreated
        // are not read here and start false.
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        account = sp.getString("account", null);
        hashId = sp.getString("hashId", null);
        openId = sp.getString("openId", null);
        uid = sp.getString("uid", null);
        headimg = sp.getString("headimg", null);
        nickname = sp.getString("nickname", null);
        sex = sp.getString("sex", null);
        cookie = sp.getString("cookie", null);
        hbTime = sp.getString("hbTime", null);
        isNewUesr = sp.getString("isNewUesr", "no");
        wxappid = sp.getString("wxappid", null);
        wxappkey = sp.getString("wxappkey", null);
        qqappid = sp.getString("qqappid", null);
        qqappkey = sp.getString("qqappkey", null);
        noticeId = sp.getInt("noticeId", 0);
        qhbTimes = sp.getInt("qhbTimes", 0);
        isSetShortcut = sp.getBoolean("isSetShortcut", false);

        // Shows the launcher icon while loading and on failure, caches in memory and on disk, and
        // also becomes the ImageLoader default below.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();
        options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // ImageLoader has to be initialised before any displayImage call, such as the ones in the
        // list adapters.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        // 头像上传地址：系统属性 qc.upload，未设置时用七牛默认区域
        String upHost = System.getProperty("qc.upload");
        // Without the property, Config.zone keeps the library default; with it, the same host is
        // passed as both Zone arguments.
        if (upHost != null) {
            Config.zone = new Zone(upHost, upHost);
        }
    }

    // 记录服务器时间与本地时间之差
    public static void setTimeDelay() {
        new NetRequestUtil().dateTime(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // A null or empty reply leaves timeDelay unchanged.
                if (TextUtils.isEmpty((String) msg.obj)) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject((String) msg.obj);
                    if (jo.getInt("code") == 1) {
                        // Example: server time 1,000,500 and local time 1,000,000 give 500, so
                        // local time plus timeDelay approximates server time. A code other than 1,
                        // or a JSONException from a malformed reply, keeps the old value.
                        timeDelay = jo.getLong("data") - System.currentTimeMillis();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    public static void showToast(final String text) {
        mainHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
