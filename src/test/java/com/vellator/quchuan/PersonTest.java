/*
 * Tests for the Me tab, run against the backend as user ME, who signs in before each test. meTab
 * opens Me and waits for the backend's user info. From there, helpers open PersonalDataActivity
 * and keep its starting intent in dataAsked, so returnResult can later hand its result back to Me.
 * startedAction waits for a started intent with a given action, such as the photo picker, the crop
 * app or a call. The tests cover profile edits, the avatar upload, the paged earnings list, failed
 * requests and their retries, the help, about and rules pages and feedback.
 */
package com.vellator.quchuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.vellator.quchuan.activities.earnings.EarnRuleActivity;
import com.vellator.quchuan.activities.person.AboutQuChuanActivity;
import com.vellator.quchuan.activities.person.CallPhoneActivity;
import com.vellator.quchuan.activities.person.EarnDetailActivity;
import com.vellator.quchuan.activities.person.FeedBackActivity;
import com.vellator.quchuan.activities.person.HelpCenterActivity;
import com.vellator.quchuan.activities.person.PersonalDataActivity;
import com.vellator.quchuan.activities.person.UpdateInviteidActivity;
import com.vellator.quchuan.activities.person.UpdateNicknameActivity;
import com.vellator.quchuan.activities.person.UpdateSexActivity;
import com.vellator.quchuan.utils.HttpUtil;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: profile and its editing, earnings detail, help, about, earning rules, feedback. */
public class PersonTest extends QcTestBase {
    private static final String ME = "13800000001";
    /**
     * Set by personalData and read by returnResult, so the personal data screen's result reaches
     * the MainActivity that started it.
     */
    private Intent dataAsked;

    @Before
    public void signInMe() {
        signIn(ME);
    }

    /** Opens the app on the Me tab and waits for the backend's user info. */
    private MainActivity meTab() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.main_tab_person));
        // The null check is needed because Me's views may not exist yet right after the tab tap.
        // The "ID: " prefix shows that the user info has arrived.
        waitUntil(() -> main.findViewById(R.id.txt_user_id) != null && text(main, R.id.txt_user_id).startsWith("ID: "));
        return main;
    }

    /** Taps the avatar on Me and opens the personal data screen it starts for a result. */
    private PersonalDataActivity personalData(MainActivity main) throws Exception {
        click(main.findViewById(R.id.avatar_person));
        return open(dataAsked = started(PersonalDataActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills the field, then taps the button, as a user would.
     */
    private static void type(Activity a, int editId, String text, int buttonId) {
        ((EditText) a.findViewById(editId)).setText(text);
        click(a.findViewById(buttonId));
    }

    /** The next started intent with this action; activities the app starts meanwhile are passed over. */
    private Intent startedAction(String action) throws Exception {
        // A one-element array, because the lambda can't assign a local variable. Each pass takes
        // one intent off the queue, so intents with other actions are dropped for good.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && action.equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void meShowsTheBackendsNicknameAndIdAndTheAvatarOpensThePersonalData() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        info.put("nickname", "小趣");
        info.put("sex", "2");
        // Sets the profile on the backend as ME before launch. Sex "2" must show as 女.
        HttpUtil.post("public/user/updateInfo", info);
        MainActivity main = meTab();
        assertEquals("小趣", text(main, R.id.txt_user_name));
        assertEquals("ID: 10001", text(main, R.id.txt_user_id)); // the backend's first user

        PersonalDataActivity data = personalData(main);
        assertEquals(ME, text(data, R.id.txt_user_account));
        assertEquals("小趣", text(data, R.id.txt_username));
        assertEquals("女", text(data, R.id.txt_sex));
        // 未填写 means no invite code has been given yet.
        assertEquals("未填写", text(data, R.id.txt_inviteId));
    }

    @Test
    public void nicknameSexAndInviteCodeAreSavedOnceAndMeShowsThemOnReturn() throws Exception {
        // ME is the backend's first user (10001), so this user gets 10002.
        server.addUser("13800000002", "123456"); // ID 10002, the inviter
        MainActivity main = meTab();
        PersonalDataActivity data = personalData(main);

        answer(data, R.id.rel_third, UpdateNicknameActivity.class,
                a -> type(a, R.id.edit_update_nickname, "新昵称", R.id.btn_update));
        waitUntil(() -> text(data, R.id.txt_username).equals("新昵称"));
        answer(data, R.id.rel_fourth, UpdateSexActivity.class, a -> click(a.findViewById(R.id.rel_update_sex1)));
        waitUntil(() -> text(data, R.id.txt_sex).equals("男"));
        answer(data, R.id.rel_five, UpdateInviteidActivity.class,
                a -> type(a, R.id.edit_update_inviteid, "10002", R.id.btn_update));
        waitUntil(() -> text(data, R.id.txt_inviteId).equals("10002"));
        // Once an invite code is saved, its row is no longer clickable.
        assertFalse(data.findViewById(R.id.rel_five).isClickable());

        click(data.findViewById(R.id.title_imageView_back));
        // Going back hands the result to Me, which must reload and show the new nickname.
        returnResult(main, dataAsked, data);
        waitUntil(() -> text(main, R.id.txt_user_name).equals("新昵称"));
        PersonalDataActivity again = personalData(main);
        assertEquals("男", text(again, R.id.txt_sex));
        // On a new visit the invite code row is hidden, not just disabled.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rel_five).getVisibility()); // an invite code is given once
    }

    @Test
    public void aPickedPhotoIsCroppedUploadedWithTheBackendsTokenAndSavedAsTheAvatar() throws Exception {
        MainActivity main = meTab();
        PersonalDataActivity data = personalData(main);
        // the crop app writes the output it was given; it may answer with extras, with none, or with no intent
        for (Intent answer : new Intent[]{new Intent().putExtra("crop", "done"), new Intent(), null}) {
            // Toasts are reset each round, so the wait only ends on this round's upload.
            ShadowToast.reset();
            click(data.findViewById(R.id.img_avatar));
            Dialog picker = latestDialog();
            click(picker.findViewById(R.id.btnSelectPhoto));

            Intent pick = startedAction(Intent.ACTION_PICK);
            Uri photo = Uri.parse("content://media/external/images/media/7");
            shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            // The crop request must carry the picked photo's URI.
            Intent crop = startedAction("com.android.camera.action.CROP");
            assertEquals(photo, crop.getData());
            // The crop output path comes from EXTRA_OUTPUT. A 160×160 PNG is written there, as a
            // crop app would, before the crop answer is sent.
            File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            cropped.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cropped)) {
                Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The upload must succeed whether the crop answer has extras, has none or is null, so
            // the app reads the file rather than the intent.
            shadowOf(data).receiveResult(crop, Activity.RESULT_OK, answer);
            waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        }

        click(data.findViewById(R.id.title_imageView_back));
        returnResult(main, dataAsked, data);
        waitUntil(() -> QcAppliction.headimg != null); // Me reloads the user and keeps the avatar address
        // The upload key is the part of the avatar address after the last "/".
        String key = QcAppliction.headimg.substring(QcAppliction.headimg.lastIndexOf('/') + 1);
        assertTrue(key, key.startsWith("spread_icon_headimg_"));
        try (InputStream in = new URL(QcAppliction.headimg).openStream()) { // the saved address serves the upload
            // The bytes served at the saved address must equal the bytes the backend received for
            // that key.
            assertTrue(Arrays.equals(server.upload(key), in.readAllBytes()));
        }
    }

    @Test
    public void earningsDetailListsThePointChangesInPages() throws Exception {
        // 19 × 5 + 20 − 100 gives 21 entries, newest first. The first page of 20 starts with the
        // withdrawal (−1.00元) and the share (+0.20元), and the pull-up brings the 21st.
        for (int i = 0; i < 19; i++) {
            server.credit(ME, 5, "每日红包");
        }
        server.credit(ME, 20, "分享任务：春节");
        server.credit(ME, -100, "兑换：支付宝提现1元");
        MainActivity main = meTab();
        click(main.findViewById(R.id.linear_earn_detail));
        EarnDetailActivity detail = open(started(EarnDetailActivity.class));
        PullToRefreshListView list = detail.findViewById(R.id.listview_earn_detail);
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 + 20);
        String shown = textOf(detail);
        // "(?s)" lets ".*" cross line breaks. Each entry shows its title, a date made of digits,
        // "-", ":" and spaces, and its signed amount.
        assertTrue(shown, shown.matches("(?s).*兑换：支付宝提现1元\\|[-\\d: ]+\\|-1.00元\\|分享任务：春节\\|[-\\d: ]+\\|\\+0.20元\\|每日红包.*"));

        pull(list, false);
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 + 21);
        // With entries present, the no-record image stays hidden.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_no_record).getVisibility());
    }

    @Test
    public void aFailedPullUpOnTheEarningsDetailAsksForTheSamePageAgain() throws Exception {
        // 21 entries: a full first page of 20, and one entry left for page two.
        for (int i = 0; i < 21; i++) {
            server.credit(ME, 5, "每日红包");
        }
        EarnDetailActivity detail = launch(EarnDetailActivity.class);
        PullToRefreshListView list = detail.findViewById(R.id.listview_earn_detail);
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 + 20);
        server.stop();
        try {
            // This pull-up fails while the backend is down. The next pull-up, after the restart,
            // must bring exactly the 21st entry, so the failed page was not counted.
            pull(list, false);
            waitUntil(() -> "网络连接存在问题".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.start(new URL(System.getProperty("qc.server")).getPort());
        }
        pull(list, false);
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 + 21);
    }

    @Test
    public void aFailedUserInfoAnswerArrivingAfterTheAppClosedIsDropped() throws Exception {
        server.stop();
        // Both Home and Me fail because the backend is stopped; the finally block restarts it for
        // later tests.
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> !asking()); // Home has its failed answers
            click(controller.get().findViewById(R.id.main_tab_person));
            controller.get().getSupportFragmentManager().executePendingTransactions(); // Me asks for the user info
            closeBeforeTheAnswers(controller); // Me's failed answer arrives after the app closed
        } finally {
            server.start(new URL(System.getProperty("qc.server")).getPort());
        }
    }

    /** The address the screen's web view loaded, and the page the backend serves there. */
    private static String[] loaded(Activity screen, int webViewId) throws Exception {
        // Fetches the same address from the backend and decodes the body as UTF-8, so callers can
        // check the page's title.
        String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String[]{url, new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    /** Follows a tel: link, which asks in CallPhoneActivity, and answers with the given button. */
    private void askToCall(AboutQuChuanActivity about, String tel, int buttonId) throws Exception {
        WebView web = about.findViewById(R.id.webview_about);
        // Returning true means the app handles the tel: link itself instead of the web view
        // loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel));
        Intent asked = started(CallPhoneActivity.class);
        CallPhoneActivity dialog = open(asked);
        // The dialog shows the number without the "tel:" prefix.
        assertTrue(textOf(dialog).contains(tel.substring(4)));
        click(dialog.findViewById(buttonId));
        returnResult(about, asked, dialog);
    }

    @Test
    public void helpAboutAndRulesLoadTheBackendsPagesAndAboutsPhoneLinkDialsOnlyWhenConfirmed() throws Exception {
        MainActivity main = meTab();
        click(main.findViewById(R.id.linear_helpcenter));
        String[] help = loaded(open(started(HelpCenterActivity.class)), R.id.webview_home_share);
        assertEquals(server.root() + "public/system/helper", help[0]);
        assertTrue(help[1].contains("<title>帮助中心</title>"));
        String[] rules = loaded(launch(EarnRuleActivity.class), R.id.webview_about);
        assertEquals(server.root() + "public/order/question", rules[0]);
        assertTrue(rules[1].contains("<title>赚钱规则</title>"));

        click(main.findViewById(R.id.linear_about_quanchuan));
        AboutQuChuanActivity about = open(started(AboutQuChuanActivity.class));
        String[] page = loaded(about, R.id.webview_about);
        assertEquals(server.root() + "public/system/about", page[0]);
        // The leading greedy "(?s).*" picks the last tel: link on the about page.
        String tel = page[1].replaceAll("(?s).*href=\"(tel:[^\"]+)\".*", "$1");
        assertEquals("tel:4008001234", tel);
        askToCall(about, tel, R.id.txt_cancel);
        // Drains every started intent after 取消; none may be a call.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, next.getAction());
        }
        askToCall(about, tel, R.id.txt_ok);
        // After 确定, the call intent must carry the same tel: URI.
        assertEquals(Uri.parse(tel), startedAction(Intent.ACTION_CALL).getData());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsWrittenTextToTheFeedbackService() throws Exception {
        // The static reply list is cleared so only this test's feedback is counted.
        FeedbackAgent.replies.clear();
        MainActivity main = meTab();
        click(main.findViewById(R.id.linear_feed_back));
        FeedBackActivity feedback = open(started(FeedBackActivity.class));
        // Whitespace-only text is refused with a toast, and the screen stays open.
        type(feedback, R.id.et_content, "  ", R.id.btnPost);
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_content, " 分享后积分没到账 ", R.id.btnPost);
        // The sent text is trimmed, and exactly one reply is sent.
        assertEquals(Arrays.asList("分享后积分没到账"), FeedbackAgent.replies);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
