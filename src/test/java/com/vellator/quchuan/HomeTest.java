/*
 * Robolectric tests for MainActivity's tabs and the Home tab, run against the backend object
 * `server`. Each test signs in, puts data on the backend (credited points, extra users, a shifted
 * clock), launches the app and waits until Home's views show it. shownTab finds the one visible
 * fragment in the main container, and every tab check goes through it. homeAt sets the backend's
 * clock and QcAppliction.timeDelay to the same offset before launching, so Home's red-packet
 * countdown runs at a chosen time of day. QcAppliction's static fields are written directly and
 * must be set before launch.
 */
package com.vellator.quchuan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.func.JYOfferWall;
import com.vellator.quchuan.activities.earnings.PaiHangActivity;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** MainActivity's tabs and the Home tab: figures, hot tasks, refresh, the red-packet countdown, the ranking. */
public class HomeTest extends QcTestBase {

    /**
     * Idles the main looper first so that the fragment switch queued by a click has run. Returns
     * null when no child is visible, and fails when two children are visible, so a tab left
     * showing under another tab is caught.
     */
    private static View shownTab(MainActivity main) {
        ShadowLooper.idleMainLooper();
        ViewGroup box = main.findViewById(R.id.main_fragment_container);
        View shown = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertTrue("one tab shown", shown == null);
                shown = box.getChildAt(i);
            }
        }
        return shown;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabShowsItsFragmentAndTheHomeAndMeButtonsLeadOn() throws Exception {
        String me = signIn("13800000001");
        server.credit(me, 100, "分享任务");
        MainActivity main = launch(MainActivity.class);
        // The backend's 100 points show as "1.00", so Home shows points divided by 100 with two
        // decimals.
        waitUntil(() -> text(shownTab(main), R.id.txt_maypoint).equals("1.00"));
        // Each pair holds a tab button and a view that only that tab's fragment contains. The loop
        // taps each button and checks that the newly shown fragment holds the view.
        int[][] tabs = {{R.id.rel_second, R.id.vPager}, {R.id.main_tab_apprentice, R.id.webview_invite},
                {R.id.main_tab_exchange, R.id.listview_ti_xian}, {R.id.main_tab_person, R.id.linear_apprentice_reward}};
        for (int[] tab : tabs) {
            click(main.findViewById(tab[0]));
            assertNotNull(shownTab(main).findViewById(tab[1]));
        }
        // The credit lands while Home is hidden, so going back to Home must reload: 100 + 200 =
        // 300 points, shown as "3.00".
        server.credit(me, 200, "分享任务"); // while another tab shows
        click(main.findViewById(R.id.main_tab_store));
        waitUntil(() -> text(shownTab(main), R.id.txt_maypoint).equals("3.00")); // the first return to 首页
        // Reading the offer wall's counter before and after the tap checks that one tap opens the
        // wall exactly once.
        int walls = JYOfferWall.getInstance(main).shown;
        click(shownTab(main).findViewById(R.id.linear_task_tobby)); // 任务大厅
        assertEquals(walls + 1, JYOfferWall.getInstance(main).shown);

        // 邀请好友 on Home and 徒弟奖励 on Me must each lead to the tab whose fragment holds
        // webview_invite.
        click(shownTab(main).findViewById(R.id.linear_invited)); // 邀请好友
        assertNotNull(shownTab(main).findViewById(R.id.webview_invite));
        click(main.findViewById(R.id.main_tab_person));
        click(shownTab(main).findViewById(R.id.linear_apprentice_reward)); // 徒弟奖励
        assertNotNull(shownTab(main).findViewById(R.id.webview_invite));
    }

    @Test
    public void aRecreatedMainShowsTheTabItWasOnAndNoOther() throws Exception {
        signIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.main_tab_person));
        // recreate() destroys the activity and builds it again. shownTab's one-visible check also
        // fails if a Home fragment comes back next to the restored Me fragment.
        MainActivity main = controller.recreate().get(); // a rotation
        assertNotNull(shownTab(main).findViewById(R.id.linear_apprentice_reward));
    }

    @Test
    public void homeShowsTheBackendsFiguresAndHotTasksAndReloadsOnPull() throws Exception {
        String me = signIn("13800000001");
        register("13800000002", "10001"); // a friend signs up with this user's ID
        // The hashId goes into both the static field and the "user" preferences before launch, so
        // Home asks the backend as this user.
        QcAppliction.hashId = me;
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("hashId", me).commit();
        server.credit(me, 1234, "分享任务");

        View home = shownTab(launch(MainActivity.class));
        // Both figures are awaited together, so neither answer is still pending when the asserts
        // below run.
        waitUntil(() -> text(home, R.id.txt_maypoint).equals("12.34") && text(home, R.id.txt_today_apprentice).equals("1"));
        assertEquals("12.34", text(home, R.id.txt_today_point));
        ListView hot = home.findViewById(R.id.listView_home);
        assertEquals(10, hot.getCount());
        // The first hot-task row must contain the title and its category next to each other, in
        // that order.
        assertTrue(textOf(hot.getAdapter().getView(0, null, hot)).contains("|春节回家，这些高铁新规要知道|出行必读|"));

        server.credit(me, 100, "抢红包");
        // A pull-down refresh (true) must reload the figures: 1234 + 100 = 1334 points, shown as
        // "13.34".
        pull((PullToRefreshBase<?>) home.findViewById(R.id.scrollview_home), true);
        waitUntil(() -> text(home, R.id.txt_maypoint).equals("13.34"));
    }

    /** Home at this time of the server's day (the app keeps to the server's clock). */
    private View homeAt(int hour, int minute, int second) {
        // Only the time of day changes; the date stays today. With the real time at 10:00,
        // homeAt(11, 58, 0) gives an offset of +1 h 58 min. timeDelay takes the same offset so the
        // app and the backend agree.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        server.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
        QcAppliction.timeDelay = server.now() - System.currentTimeMillis();
        return shownTab(launch(MainActivity.class));
    }

    @Test
    public void theRedPacketLineCountsDownToTheNextPacketHourOfTheBackend() throws Exception {
        signIn("13800000001");
        View home = homeAt(11, 58, 0);
        assertEquals("12:00开始", text(home, R.id.txt_next_hb));
        String first = text(home, R.id.txt_qhb);
        // From 11:58:00 the next packet hour, 12:00, is one or two minutes away, depending on how
        // many seconds pass before the text is read.
        assertTrue(first, first.matches("倒计时:[12]分钟\\d+s"));
        // One second of looper time must change the text, so the countdown ticks through posts to
        // the main looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!first.equals(text(home, R.id.txt_qhb)));
        // At most 200 simulated seconds; reaching 12:00 from 11:58 needs about 120.
        for (int s = 0; s < 200 && !text(home, R.id.txt_next_hb).equals("开始抢红包啦"); s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("开始抢红包啦", text(home, R.id.txt_next_hb));

        assertEquals("开始抢红包啦", text(homeAt(12, 5, 0), R.id.txt_next_hb)); // the first ten minutes
        // At 12:15 the ten-minute window has passed, so the line moves on to the next packet hour,
        // 17:00.
        assertEquals("17:00开始", text(homeAt(12, 15, 0), R.id.txt_next_hb));
        home = homeAt(21, 0, 0);
        assertEquals("明天12:00开始", text(home, R.id.txt_next_hb));
        // At 21:00 no packet hour is left today, so the count runs to 12:00 tomorrow: 15 hours, or
        // 14 hours and some minutes once seconds pass.
        assertTrue(text(home, R.id.txt_qhb).matches("倒计时:1[45]小时\\d+分"));

        // New packet hours are set on the backend. At 14:30 the line must read 15:00, so Home
        // takes its packet hours from the backend.
        server.packetHours = new int[]{9, 15};
        View other = homeAt(14, 30, 0);
        waitUntil(() -> text(other, R.id.txt_next_hb).equals("15:00开始"));
    }

    @Test
    public void theRankingListsUsersByPointsEarnedAndPagesOnPullUp() throws Exception {
        signIn("13800000001");
        // Users 13900000011 to 13900000034 get 100 to 2400 points. The top user is …0034 with
        // 24.00元, and row 20 is i = 5 (…0015, 5.00元).
        for (int i = 1; i <= 24; i++) {
            server.addUser("139000000" + (10 + i), "123456");
            server.credit("139000000" + (10 + i), i * 100, "分享任务");
        }
        click(shownTab(launch(MainActivity.class)).findViewById(R.id.linearlayout_charts)); // 排行榜
        PaiHangActivity ranking = open(started(PaiHangActivity.class));
        PullToRefreshBase<?> pull = ranking.findViewById(R.id.listview_paihang);
        ListView list = (ListView) pull.getRefreshableView();
        // 21 rows: one header row and a first page of 20 users.
        waitUntil(() -> list.getCount() == 21); // the header row and a page of 20
        assertEquals("1|139****0034|24.00元|", textOf(list.getAdapter().getView(1, null, list)));
        assertEquals("20|139****0015|5.00元|", textOf(list.getAdapter().getView(20, null, list)));

        pull(pull, false);
        // The second page holds the four lowest new users and the signed-in user with no points:
        // 21 + 5 = 26 rows, and row 25 is that user with 0.00元.
        waitUntil(() -> list.getCount() == 26);
        assertEquals("25|138****0001|0.00元|",
                textOf(list.getAdapter().getView(25, null, list)));
    }

    @Test
    public void thePacketRoundsAreResetAtTheServersMidnight() throws Exception {
        signIn("13800000001");
        homeAt(23, 59, 0);
        // The counter is set one minute before the backend's midnight. Advancing 61 s of looper
        // time passes midnight, and the counter must then be 0.
        QcAppliction.qhbTimes = 20;
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(0, QcAppliction.qhbTimes);
    }
}
