// Stand-in for Umeng social's sign-in (WeChat login). There is no WeChat here: the sign-in
// always succeeds and answers the user held in `user` (openid, nickname, sex, headimgurl).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final Map<String, String> user = new HashMap<>();
    private static final UMShareAPI api = new UMShareAPI();

    static {
        user.put("openid", "wx-openid-1");
        user.put("nickname", "微信用户");
        user.put("sex", "1");
        user.put("headimgurl", "");
    }

    public static UMShareAPI get(Context context) {
        return api;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", user.get("openid"));
        listener.onComplete(platform, 0, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, 2, new HashMap<>(user));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
