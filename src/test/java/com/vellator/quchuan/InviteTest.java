/*
 * Tests for invitations: the apprentice tab's invite page, the TuiGuangActivity invite screen, the
 * share dialog InviteShareActivity and the QR-code screen. The @Before method signs in and builds
 * the title and invite URL the app must share from the user's numeric ID on the backend. Each
 * share goes through inviteVia, which taps 立即分享 and then an option in the dialog. Shares made
 * through ShareSDK are read from each Platform's `shared` record, and shares made through Umeng
 * from ShareAction.last. Both records are cleared before each share, so a wait only sees the share
 * under test. The Gallery shadow records the path the QR code's save hands to the media store.
 */
package com.vellator.quchuan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.vellator.quchuan.activities.earnings.TwoDimensionCodeActivity;
import com.vellator.quchuan.activities.home.InviteShareActivity;
import com.vellator.quchuan.activities.person.TuiGuangActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apprentices and invitations: the apprentice tab, the invite screen, sharing the invite, the QR code. */
public class InviteTest extends QcTestBase {
    /**
     * root is the backend's base URL from the "qc.server" system property. title and invite are
     * the exact texts the app must share, built from the user's numeric ID.
     */
    private String root, hashId, title, invite;

    @Before
    public void inviter() {
        root = System.getProperty("qc.server");
        hashId = signIn("13800000001");
        int id = server.id(hashId);
        title = "我在趣传分享文章赚零花钱，邀请码" + id;
        invite = root + "public/share/reg?inviteId=" + id;
        // Clears each WeChat platform's recorded share, so the waits below only see a share made
        // by this test.
        ShareSDK.getPlatform(app, Wechat.NAME).shared = null;
        ShareSDK.getPlatform(app, WechatMoments.NAME).shared = null;
    }

    @Test
    public void theApprenticeTabLoadsTheInvitePageAndSharesTheInviteToWeChatMomentsQqAndQzone() throws Exception {
        MainActivity main = apprenticeTab();
        WebView page = main.findViewById(R.id.webview_invite);
        assertEquals(root + "public/share/invite", shadowOf(page).getLastLoadedUrl());
        // The page must get the session as a "hashId" cookie on the backend's address.
        assertEquals("hashId=" + hashId, CookieManager.getInstance().getCookie(root + "public/share/invite"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "spread://copy?10001");
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals("10001", clipboard());

        Platform wechat = ShareSDK.getPlatform(app, Wechat.NAME), moments = ShareSDK.getPlatform(app, WechatMoments.NAME);
        inviteVia(main, R.id.img_share_weixin);
        waitUntil(() -> wechat.shared != null);
        // WeChat friends receive the title and the link as one text, joined by a space.
        assertEquals(title + " " + invite, wechat.shared.text);
        inviteVia(main, R.id.img_share_quan);
        waitUntil(() -> moments.shared != null);
        // Moments take the same text as the title, plus the backend's logo as the image.
        assertEquals(title + " " + invite, moments.shared.title);
        assertEquals(root + "img/logo.png", moments.shared.imageUrl);
        // QQ and Qzone go through Umeng's ShareAction instead of ShareSDK.
        sharedThroughUmeng(main, R.id.img_share_qq, SHARE_MEDIA.QQ);
        sharedThroughUmeng(main, R.id.img_share_qzone, SHARE_MEDIA.QZONE);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Gallery.class)
    public void theInviteCopiesAsTextAndItsQrCodeDecodesToTheInviteAndSaves() throws Exception {
        MainActivity main = apprenticeTab();
        inviteVia(main, R.id.linear_copy_url);
        waitUntil(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(title + " " + invite, clipboard());

        inviteVia(main, R.id.linear_erweima);
        TwoDimensionCodeActivity code = open(started(TwoDimensionCodeActivity.class));
        assertEquals("未设置昵称", ((TextView) code.findViewById(R.id.tv_erweima_nickname)).getText().toString());
        assertEquals(String.valueOf(server.id(hashId)), ((TextView) code.findViewById(R.id.tv_erweima_number)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_erweima_pic)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are fed through ZXing's luminance source and binarizer. The
        // decoded QR text must be exactly the invite URL.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(invite, new QRCodeReader().decode(image).getText());

        // The save writes to external storage, so the storage state is set to mounted before the
        // tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(code.findViewById(R.id.btn_save_erweima));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one non-empty file must be in "pictures". Its path must be the one handed to the
        // media store, and the screen closes after saving.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "pictures").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(saved[0].getPath(), Gallery.inserted);
        assertTrue(code.isFinishing());
    }

    @Test
    public void theInviteScreenShowsThePageAndSharesTheInviteThroughUmengOrSaysTheNetworkFailed() throws Exception {
        // On this screen all four options go through Umeng, including WeChat and Moments, which
        // the apprentice tab sends through ShareSDK.
        TuiGuangActivity screen = launch(TuiGuangActivity.class);
        WebView page = screen.findViewById(R.id.webview_invite);
        assertEquals(root + "public/share/invite", shadowOf(page).getLastLoadedUrl());
        sharedThroughUmeng(screen, R.id.img_share_weixin, SHARE_MEDIA.WEIXIN);
        sharedThroughUmeng(screen, R.id.img_share_quan, SHARE_MEDIA.WEIXIN_CIRCLE);
        sharedThroughUmeng(screen, R.id.img_share_qq, SHARE_MEDIA.QQ);
        sharedThroughUmeng(screen, R.id.img_share_qzone, SHARE_MEDIA.QZONE);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Stops the backend so the share request fails. The finally block starts it again on the
        // port from "qc.server", so later tests still reach it.
        server.stop();
        try {
            inviteVia(screen, R.id.img_share_weixin);
            waitUntil(() -> "网络连接存在问题".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.start(new URL(root).getPort());
        }
    }

    @Test
    public void aTapOutsideTheShareDialogClosesItWithNoAnswerAndTheInviteScreenStays() throws Exception {
        TuiGuangActivity screen = launch(TuiGuangActivity.class);
        answer(screen, R.id.txt_share_now, InviteShareActivity.class, dialog -> {
            // An ACTION_OUTSIDE touch must finish the dialog. The screen under it must not finish,
            // since the dialog returns no answer.
            dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            assertTrue(dialog.isFinishing());
        });
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFriendWhoRegistersWithTheInviteCodeCountsAmongTodaysApprenticesOnHome() throws Exception {
        // The friend registers with this user's numeric ID as the invite code.
        register("13800000009", String.valueOf(server.id(hashId)));
        QcAppliction.hashId = hashId;
        // The hashId is stored both in the static field and in preferences, so Home asks for this
        // inviter's counts.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("hashId", hashId).commit();
        MainActivity main = launch(MainActivity.class);
        TextView apprentices = main.findViewById(R.id.txt_today_apprentice);
        waitUntil(() -> "1".equals(apprentices.getText().toString()));
    }

    /** The phone's gallery: Robolectric's image decoder can't read a file, so the insert only notes the path. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Static, so the test reads it after the activity has called the shadow. It holds the last
         * path inserted.
         */
        static String inserted;

        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            inserted = imagePath;
            // Returns a fixed content URI so the caller sees a successful insert.
            return "content://media/external/images/media/1";
        }
    }

    private MainActivity apprenticeTab() {
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.main_tab_apprentice));
        // Idles so the tab's fragment is attached before callers look up its views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** 立即分享, then the given option of the share dialog, whose answer goes back to the screen. */
    private void inviteVia(Activity screen, int option) throws Exception {
        answer(screen, R.id.txt_share_now, InviteShareActivity.class, dialog -> click(dialog.findViewById(option)));
    }

    private void sharedThroughUmeng(Activity screen, int option, SHARE_MEDIA platform) throws Exception {
        // Cleared first, so the wait below can only end on this share.
        ShareAction.last = null;
        inviteVia(screen, option);
        waitUntil(() -> ShareAction.last != null);
        assertEquals(platform, ShareAction.last.platform);
        assertEquals(title, ShareAction.last.title);
        assertEquals("注册填写我的邀请码，领新手红包", ShareAction.last.text);
        assertEquals(invite, ShareAction.last.targetUrl);
    }
}
