/*
 * Starts a share through Umeng's ShareAction on one of five preset platforms chosen by index,
 * attaching text, title, link and image, and reports the outcome to the listener it is given.
 */
package com.vellator.quchuan.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {

    /* 要分享的平台类型*/
  private static SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
            {
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                    SHARE_MEDIA.SINA
            };

    private UMShareListener umShareListener;
    private Context context;

    public static void setShare(final Activity context, int platformIndex, String title,
                                String text, String targetUrl, UMImage image, final UMShareListener umShareListener) {
        // platformIndex indexes displaylist, so 0 is WEIXIN and 4 is SINA; any value outside 0 to
        // 4 throws ArrayIndexOutOfBoundsException before a share starts.
        new ShareAction(context).setPlatform(displaylist[platformIndex]).withText(text)
                .withTitle(title).withTargetUrl(targetUrl).withMedia(image)
                .setCallback(umShareListener).share();
    }
}
