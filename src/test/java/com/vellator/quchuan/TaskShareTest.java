/*
 * Walks a signed-in user through sharing tasks: a task screen is reached from the home hot list,
 * from the task lobby or by launching StartShareActivity with its extras, and shareThrough taps
 * 分享, picks an option in ShareActivity and hands that dialog's result back to the task screen.
 * Each test then checks what the share left behind: the toast, the static ShareAction.last, the
 * clipboard, the next started intent and the user's points on the server. Toasts and
 * ShareAction.last keep their values from one share to the next, so tests that read them again
 * reset them first.
 */
package com.vellator.quchuan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.vellator.quchuan.activities.earnings.ShareActivity;
import com.vellator.quchuan.activities.earnings.ShareGuideActivity;
import com.vellator.quchuan.activities.home.StartShareActivity;
import com.vellator.quchuan.activities.home.TaskLobbyActivity;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task lobby, sharing a task for its points, and the share guide. */
public class TaskShareTest extends QcTestBase {

    /** 分享, then an option of the share dialog, whose answer goes back to the task screen. */
    private void shareThrough(StartShareActivity task, int option) throws Exception {
        // The option is looked up with the dialog's own findViewById, so it must be one of
        // ShareActivity's option views, such as R.id.img_share_weixin or R.id.cancle.
        answer(task, R.id.txt_share_now, ShareActivity.class, dialog -> click(dialog.findViewById(option)));
    }

    /**
     * The extras copy what the lobby puts on a running task (id, isCallback "true", taskPoint), as
     * theTaskLobbyIsPagedMarksEndedTasksAndOpensTheTappedTask checks; with isCallback "true" a
     * platform share is paid, as aTaskThatHasEndedEarnsNothing shows for task 4.
     */
    private StartShareActivity task(String id) {
        return launch(StartShareActivity.class, new Intent(app, StartShareActivity.class)
                .putExtra("id", id).putExtra("isCallback", "true").putExtra("taskPoint", "浏览奖励"));
    }

    /**
     * Casts the found view to TextView, so id must name a TextView somewhere under root, or the
     * cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aHotTaskSharedToEachPlatformEarnsItsPointsOnceAndMarksTodaysTask() throws Exception {
        String me = signIn("13800000001");
        ListView hot = launch(MainActivity.class).findViewById(R.id.listView_home);
        // The server pages the hot list by 10 and leaves out tasks of status 3, so ten rows are
        // expected.
        waitUntil(() -> hot.getCount() == 10);
        // Row 0 is task 1, as the article URL checked below confirms.
        tap(hot, 0);
        StartShareActivity task = open(started(StartShareActivity.class));
        assertEquals("浏览奖励0.2元", text(task.getWindow().getDecorView(), R.id.gain_num_tv));
        assertEquals("剩余88次", text(task.getWindow().getDecorView(), R.id.remain_num_tv));
        WebView content = task.findViewById(R.id.webview_share);
        // The URL is what the server's watch answer gives for task 1, root + article/1, so it only
        // matches if root() names the host the app reaches.
        waitUntil(() -> (server.root() + "article/1").equals(shadowOf(content).getLastLoadedUrl()));

        // Listed in the order of SHARE_MEDIA's constants (WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA),
        // so SHARE_MEDIA.values()[i] is the platform option i must pick; reordering one list
        // without the other breaks the platform check.
        int[] options = {R.id.img_share_weixin, R.id.img_share_quan, R.id.img_share_qq, R.id.img_share_qzone,
                R.id.img_share_weibo};
        for (int i = 0; i < options.length; i++) {
            // Both keep their values from the previous round; without the reset a platform that
            // never shared would still pass on the last round's ShareAction.
            ShadowToast.reset();
            ShareAction.last = null;
            shareThrough(task, options[i]);
            // Only the first share pays: the server's callback adds the task id to the user's
            // shared set and, once the set already holds it, answers 已领取过该任务的奖励 with 0 points, so
            // rounds i = 1 to 4 all get that message.
            assertEquals(i == 0 ? "分享成功，获得20积分" : "已领取过该任务的奖励", toastAfter());
            assertEquals(SHARE_MEDIA.values()[i], ShareAction.last.platform);
            // 10001 is the first id the server hands out (nextId starts there), so this expects
            // the signed-in user to be the first one created on this server; the link carries that
            // id as from=.
            assertEquals(server.root() + "article/1?from=10001", ShareAction.last.targetUrl);
            assertEquals("春节回家，这些高铁新规要知道", ShareAction.last.title);
        }
        // One paid share of task 1: 20 points, and nothing more from the four repeats.
        assertEquals(20, server.points(me));
        // The app keeps the date as an int in yyyyMMdd form under LAST_TASK_DATE in the "user"
        // preferences; 0 is the default for a missing key, so an unset key fails here.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, app.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("LAST_TASK_DATE", 0));
    }

    @Test
    public void theLinkIsCopiedTheSystemShareSendsItAndCancelSharesNothing() throws Exception {
        String me = signIn("13800000001");
        StartShareActivity task = task("2");
        // Task 2's article with from= the user's id, the link every share option uses.
        String url = server.root() + "article/2?from=10001";
        shareThrough(task, R.id.img_copy_link);
        assertEquals("复制成功", toastAfter());
        // The copy option puts only the link on the clipboard, without the title.
        assertEquals(url, clipboard());

        shareThrough(task, R.id.img_system_share);
        // System share goes out as an ACTION_SEND intent whose EXTRA_TEXT is the title, one space,
        // then the link.
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("十道家常菜，学会了天天不重样 " + url, send.getStringExtra(Intent.EXTRA_TEXT));

        // Cleared so that any ShareAction started by cancel would show up below.
        ShareAction.last = null;
        shareThrough(task, R.id.cancle);
        // Runs anything the cancel posted to the main looper before the checks that nothing was
        // shared or started.
        ShadowLooper.idleMainLooper();
        assertNull(ShareAction.last);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, server.points(me)); // only a share through a platform earns
    }

    @Test
    public void aTaskThatHasEndedEarnsNothing() throws Exception {
        signIn("13800000001");
        shareThrough(task("4"), R.id.img_share_weixin); // the last of its five reads
        assertEquals("分享成功，获得30积分", toastAfter());

        // The first share took task 4's readCount up to its limitRead and set its status to 3, so
        // the server answers 任务已结束，本次分享无奖励 with 0 points to every later share, even from a user
        // who never shared it.
        String late = signIn("13800000002");
        // Clears the first user's 分享成功 toast so the next check reads the new one.
        ShadowToast.reset();
        shareThrough(task("4"), R.id.img_share_weixin);
        assertEquals("任务已结束，本次分享无奖励", toastAfter());
        assertEquals(0, server.points(late));
    }

    @Test
    public void theShareGuideOpensFromTheShareDialogAndItsCopyLinksCopy() throws Exception {
        signIn("13800000001");
        ShareActivity dialog = launch(ShareActivity.class);
        // The guide entry sits in the share dialog itself.
        click(dialog.findViewById(R.id.share_guide_view));
        ShareGuideActivity guide = open(started(ShareGuideActivity.class));
        WebView web = guide.findViewById(R.id.webview_home_share);
        String address = server.root() + "public/share/guide?type=0";
        assertEquals(address, shadowOf(web).getLastLoadedUrl());

        // Reads the same page straight from the server to find the copy link it offers, so the
        // link is not written into the test.
        String page = new String(new URL(address).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(spread://copy\\?[^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // Hands the link to the WebView's client as a navigation; true means the client handled it
        // itself, and the last loaded URL checked below stays the guide page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertEquals("已复制到剪切板", toastAfter());
        // The clipboard gets the text after copy?, here quchuan.
        assertEquals("quchuan", clipboard());
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theTaskLobbyIsPagedMarksEndedTasksAndOpensTheTappedTask() throws Exception {
        signIn("13800000001");
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.rel_second)); // 赚钱
        // Lets the tab switch run before the pages are searched.
        ShadowLooper.idleMainLooper();
        ViewGroup pages = main.findViewById(R.id.vPager);
        View sharePage = null;
        // Finds the share page among the pager's children by its listView_home; if no child holds
        // one, sharePage stays null and the click below fails.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(R.id.listView_home) != null) {
                sharePage = pages.getChildAt(i);
            }
        }
        click(sharePage.findViewById(R.id.linear_task_tobby)); // 任务大厅
        TaskLobbyActivity lobby = open(started(TaskLobbyActivity.class));
        PullToRefreshBase<?> pull = lobby.findViewById(R.id.listview_task_lobby);
        ListView list = (ListView) pull.getRefreshableView();
        // 21 rows: the header at position 0 plus a first page of 20 from the lobby list, which,
        // unlike the hot list, keeps ended tasks.
        waitUntil(() -> list.getCount() == 21); // the header row and a page of 20
        // Positions count the header, so 1 is the first task and 6 the sixth; the sixth task must
        // be ended for the checks below.
        View running = list.getAdapter().getView(1, null, list), ended = list.getAdapter().getView(6, null, list);
        assertEquals("进行中", text(running, R.id.img_task_status));
        assertEquals(View.INVISIBLE, running.findViewById(R.id.img_no_have).getVisibility());
        // An ended row shows img_no_have and hides the status label; a running row does the
        // opposite.
        assertEquals(View.VISIBLE, ended.findViewById(R.id.img_no_have).getVisibility());
        assertEquals(View.INVISIBLE, ended.findViewById(R.id.img_task_status).getVisibility());

        pull(pull, false);
        // Page 2 adds two tasks: 23 rows are the header and 22 tasks.
        waitUntil(() -> list.getCount() == 23);
        pull(pull, false); // past the end
        // Page 3 starts past the 22 tasks, so the server leaves recordList out and no rows are
        // added; the test only waits for the footer to close.
        waitUntil(() -> !pull.isFooterShown());
        pull(pull, true);
        waitUntil(() -> !pull.isHeaderShown());
        // Neither the empty page 3 nor the refresh from the top changes the count.
        assertEquals(23, list.getCount());

        tap(list, 1);
        Intent first = started(StartShareActivity.class);
        // Row 1 is task 1, running, so it opens as a callback task with its reward label.
        assertEquals("1", first.getStringExtra("id"));
        assertEquals("浏览奖励0.2元", first.getStringExtra("taskPoint"));
        assertEquals("true", first.getStringExtra("isCallback"));
        tap(list, 6);
        // Row 6 is ended, so its label says there is no reward.
        assertEquals("浏览无奖励", started(StartShareActivity.class).getStringExtra("taskPoint"));
    }

    /**
     * isCallback follows the tapped task's status: the task on row 1 (status 2) opens with "true",
     * the one on row 3 (status 1) with "false".
     */
    @Test
    public void aLobbyTaskTappedAfterARunningOneIsNotACallbackTask() throws Exception {
        signIn("13800000001");
        PullToRefreshBase<?> pull = launch(TaskLobbyActivity.class).findViewById(R.id.listview_task_lobby);
        ListView list = (ListView) pull.getRefreshableView();
        waitUntil(() -> list.getCount() == 21);
        tap(list, 1); // status 2
        assertEquals("true", started(StartShareActivity.class).getStringExtra("isCallback"));
        tap(list, 3); // status 1
        assertEquals("false", started(StartShareActivity.class).getStringExtra("isCallback"));
    }
}
