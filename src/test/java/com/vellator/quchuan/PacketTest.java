/*
 * Tests for red packets, run against the backend with a controlled clock. packetHourAt makes the
 * current hour the only packet hour and puts both the backend's and the app's clock at a chosen
 * minute of it. Minute 2 falls inside the ten-minute pick window, and minute 30 falls after it.
 * shareToday completes a WeChat share of task 1, which earns 20 points. pressQhb taps 抢红包 on Home
 * and checks which screen starts. pick taps 抢 on HBaoActivity and checks the next screen. Point
 * totals on the backend are compared before and after each pick.
 */
package com.vellator.quchuan;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.func.JYOfferWall;
import com.vellator.quchuan.activities.earnings.ShareActivity;
import com.vellator.quchuan.activities.home.CanNotHBActivity;
import com.vellator.quchuan.activities.home.HBao2Activity;
import com.vellator.quchuan.activities.home.HBaoActivity;
import com.vellator.quchuan.activities.home.HbNewActivity;
import com.vellator.quchuan.activities.home.HbResultActivity;
import com.vellator.quchuan.activities.home.HongBaoActivity;
import com.vellator.quchuan.activities.home.StartShareActivity;
import com.vellator.quchuan.activities.home.WebAppInterface;
import com.vellator.quchuan.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packets: Home's 抢红包, the packet round, the new-user packet and the daily packet. */
public class PacketTest extends QcTestBase {

    @Test
    public void withoutAShareTodayOrLateInThePacketHourHomeShowsTheBonusPage() throws Exception {
        String hashId = signIn("13800000001");
        // Minute 2 of the packet hour, with no share today: 抢红包 must open the bonus page.
        packetHourAt(2);
        CanNotHBActivity page = open(pressQhb(CanNotHBActivity.class, "开始抢红包啦"));
        WebView web = page.findViewById(R.id.wv_HBao);
        assertEquals(System.getProperty("qc.server") + "public/packet/bonus?hashId=" + hashId,
                shadowOf(web).getLastLoadedUrl());
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).finish();
        assertTrue(page.isFinishing());

        shareToday();
        // After a share, but at minute 30, today's round is over, so Home points to the same hour
        // tomorrow.
        int hour = packetHourAt(30);
        pressQhb(CanNotHBActivity.class, "明天" + hour + ":00开始");
    }

    @Test
    public void aSharerPicksOnePacketARoundAndSeesWhoPicked() throws Exception {
        int hour = packetHourAt(2);
        // Runs before this user signs in. It returns the other user's packet amount.
        int first = otherUserPicks();
        String hashId = signIn("13800000001");
        shareToday();
        HBaoActivity hbao = open(pressQhb(HBaoActivity.class, "开始抢红包啦"));
        HbResultActivity result = open(pick(hbao, HbResultActivity.class));
        // The 20 points for sharing task 1 are taken off, leaving this user's packet amount.
        int point = server.points(hashId) - 20;
        waitUntil(() -> textOf(result).contains("已领取2个红包"));
        // The amount shows as points / 100f; for example 37 points shows "0.37".
        assertEquals(String.valueOf(point / 100f), text(result, R.id.txt_money_qhb));
        // The round's total is both users' packets, again divided by 100f.
        assertEquals("总金额：" + (point + first) / 100f + "元", text(result, R.id.txt_count_qhb));
        ListView users = result.findViewById(R.id.list_view_qhb);
        assertEquals(2, users.getCount());
        assertTrue(textOf(result).contains("|138****0001|") && textOf(result).contains("|138****0002|"));

        // A second pick in the same round lands on HBao2Activity with the already-picked message,
        // and the points stay the same.
        HBao2Activity again = open(pick(launch(HBaoActivity.class), HBao2Activity.class));
        assertEquals("你已经抢过红包了！", text(again, R.id.txt_qhb_ts));
        assertEquals(point + 20, server.points(hashId));
        // Once this round is picked, Home points to tomorrow's packet hour.
        pressQhb(CanNotHBActivity.class, "明天" + hour + ":00开始");
    }

    @Test
    public void outsideThePacketMinutesWithoutAShareOrWithoutTheBackendThePickIsRefused() throws Exception {
        String hashId = signIn("13800000001");
        shareToday();
        packetHourAt(30);
        HBao2Activity notNow = open(pick(launch(HBaoActivity.class), HBao2Activity.class));
        // Minute 30 is past the ten-minute window, so the pick is refused with the come-back-later
        // text.
        assertEquals("现在还不能抢红包哦，红包开抢后10分钟内再来吧~", text(notNow, R.id.txt_qhb_ts));
        int shown = JYOfferWall.getInstance(app).shown;
        // The refusal screen's task button must open the offer wall once and close the screen.
        click(notNow.findViewById(R.id.btn_dotask));
        assertEquals(shown + 1, JYOfferWall.getInstance(app).shown);
        assertTrue(notNow.isFinishing());

        server.stop();
        try {
            HBaoActivity offline = launch(HBaoActivity.class);
            click(offline.findViewById(R.id.btnQHB));
            // Two seconds of looper time cover the button's spin before the request goes out; the
            // failure must then show as a toast.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            waitUntil(() -> "网络连接存在问题".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(offline.isFinishing());
        } finally {
            server.start(new URL(System.getProperty("qc.server")).getPort());
        }

        packetHourAt(2);
        // Removing LAST_TASK_DATE makes the app act as if no task was done today, although the
        // backend holds today's share.
        app.getSharedPreferences("user", 0).edit().remove("LAST_TASK_DATE").commit();
        HBao2Activity noTask = open(pick(launch(HBaoActivity.class), HBao2Activity.class));
        assertEquals("你今天还没有做任务呦！赶快挑一个任务吧~", text(noTask, R.id.txt_qhb_ts));
        // Only the 20 points from the share remain, so the refused pick earned nothing.
        assertEquals(20, server.points(hashId));
    }

    @Test
    public void aNewUserGetsTheNewUserPacketOnce() throws Exception {
        // Registering without an invite code marks the user as new.
        register("13800000003", null);
        assertEquals("yes", QcAppliction.isNewUesr);
        HbNewActivity packet = open(pick(launch(HBaoActivity.class), HbNewActivity.class));
        // 100 points shown through float division give "1.0".
        assertEquals("1.0", text(packet, R.id.txt_money_qhb));
        assertEquals(100, server.points("13800000003"));
        assertEquals("no", app.getSharedPreferences("user", 0).getString("isNewUesr", null));

        // At minute 30 the regular pick is refused, so the total is 100 (new-user packet) + 20
        // (share) = 120, and the new-user packet does not come again.
        packetHourAt(30);
        shareToday();
        pick(launch(HBaoActivity.class), HBao2Activity.class);
        assertEquals(120, server.points("13800000003"));
    }

    @Test
    public void theDailyPacketOpensFromTheMainScreenOnceADayAndAfterwardsSaysComeBackTomorrow() throws Exception {
        String hashId = signIn("13800000001");
        launch(MainActivity.class);
        // The first launch of the day starts the daily packet screen.
        HongBaoActivity daily = open(started(HongBaoActivity.class));
        assertEquals("点击拆红包", text(daily, R.id.img_chai_hb));
        click(daily.findViewById(R.id.img_chai_hb));
        TextView money = daily.findViewById(R.id.txt_money_hongbao);
        waitUntil(() -> money.getVisibility() == View.VISIBLE);
        int point = server.points(hashId);
        assertTrue(point > 0);
        // The amount is the credited points / 100, with two decimals.
        assertEquals(String.format("%.2f", point / 100.0), money.getText().toString());

        // Started with the packetStatus extra set to "1001", a tap must leave the points unchanged
        // and the amount hidden.
        HongBaoActivity again = launch(HongBaoActivity.class,
                new Intent(app, HongBaoActivity.class).putExtra("packetStatus", "1001"));
        click(again.findViewById(R.id.img_chai_hb));
        // Waits in real time first, so a request from another thread would reach the backend
        // before the points are checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(point, server.points(hashId));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.txt_money_hongbao).getVisibility());

        launch(MainActivity.class); // the same day
        HongBaoActivity tomorrow = open(started(HongBaoActivity.class));
        // On a later launch the same day, the daily packet offers only 明天再来吧, and the tap closes
        // it.
        assertEquals("明天再来吧", text(tomorrow, R.id.img_chai_hb));
        click(tomorrow.findViewById(R.id.img_chai_hb));
        assertTrue(tomorrow.isFinishing());
    }

    /** Puts the backend's and the app's clock at that minute of this hour, and makes this hour the only packet hour. */
    private int packetHourAt(int minute) {
        Calendar now = Calendar.getInstance();
        // Shifts the clock to second 0 of the given minute. Example: at 10:47:20, packetHourAt(2)
        // gives ((2 − 47) × 60 − 20) × 1000 = −2 720 000 ms, which puts the backend at 10:02:00.
        server.clockOffset = ((minute - now.get(Calendar.MINUTE)) * 60L - now.get(Calendar.SECOND)) * 1000L;
        // The app takes the same offset, so both sides see the same minute.
        QcAppliction.timeDelay = server.clockOffset;
        server.packetHours = new int[]{now.get(Calendar.HOUR_OF_DAY)};
        return now.get(Calendar.HOUR_OF_DAY);
    }

    /** Shares task 1 to WeChat from its task screen, which the backend credits (20 points) and the app notes. */
    private void shareToday() throws Exception {
        StartShareActivity task = launch(StartShareActivity.class, new Intent(app, StartShareActivity.class)
                .putExtra("id", "1").putExtra("isCallback", "true"));
        click(task.findViewById(R.id.txt_share_now));
        Intent asked = started(ShareActivity.class);
        // Plays ShareActivity's answer by hand: request code 1034 with "share" = "weixin". The
        // wait then needs the app's 分享成功 toast.
        shadowOf(task).receiveResult(asked, 1034, new Intent().putExtra("share", "weixin"));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享成功"));
    }

    /** Another user shares task 2 (15 points) and picks this round's packet, straight at the backend. */
    private int otherUserPicks() {
        String other = server.addUser("13800000002", "123456");
        HashMap<String, String> params = new HashMap<>();
        params.put("hashId", other);
        params.put("taskId", "2");
        // The timestamp comes from the backend's shifted clock, not the real one.
        params.put("timestamp", String.valueOf(server.now()));
        HttpUtil.get("public/task/callback2", params);
        HttpUtil.get("public/packet/pick", params);
        // The 15 points for task 2 are taken off, leaving the other user's packet amount.
        return server.points(other) - 15;
    }

    /** Opens Home, waits for the packet line to read as given, taps 抢红包 and returns the screen it starts. */
    private Intent pressQhb(Class<? extends android.app.Activity> expected, String line) throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Waits for the packet line first, so the tap happens in the state the caller expects.
        waitUntil(() -> line.equals(text(main, R.id.txt_next_hb)));
        click(main.findViewById(R.id.linear_qhb));
        return started(expected);
    }

    /** Taps 抢 on the packet screen; the button spins, then the pick's answer starts the next screen. */
    private Intent pick(HBaoActivity hbao, Class<? extends android.app.Activity> expected) throws Exception {
        View grab = hbao.findViewById(R.id.btnQHB);
        click(grab);
        // The button must be disabled right after the tap, so a second tap can't send a second
        // pick.
        assertFalse(grab.isEnabled());
        // Two seconds of looper time let the spin end and the pick's answer start the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = started(expected);
        assertTrue(hbao.isFinishing());
        return next;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
