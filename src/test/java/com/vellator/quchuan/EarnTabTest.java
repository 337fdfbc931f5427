/*
 * Opens MainActivity for a signed-in user, switches to the Earn tab and finds its two pages inside
 * vPager, telling them apart by whether a banner ViewPager sits inside. The tests then tap list
 * rows, pull to refresh, click banners and buttons, and check the intents started, the offer
 * wall's show count and the web page loaded. Each test calls earnPages first, since it signs in
 * and sets main and controller.
 */
package com.vellator.quchuan;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.jy.func.JYOfferWall;
import com.vellator.quchuan.activities.home.HBao2Activity;
import com.vellator.quchuan.activities.home.HBaoActivity;
import com.vellator.quchuan.activities.home.HomeShareActivity;
import com.vellator.quchuan.activities.home.NoticeActivity;
import com.vellator.quchuan.activities.home.NoticesActivity;
import com.vellator.quchuan.activities.home.StartShareActivity;
import com.vellator.quchuan.activities.home.TaskLobbyActivity;
import com.vellator.quchuan.activities.person.TuiGuangActivity;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Earn tab: its share-task page, its trial page with the banners and the hot tasks, and their buttons. */
public class EarnTabTest extends QcTestBase {
    /**
     * Set by earnPages; the offer-wall check needs the running activity.
     */
    private MainActivity main;
    /**
     * Kept so a test can close the activity while a request is still out.
     */
    private ActivityController<MainActivity> controller;

    /** The pages of the Earn tab after a start: the share-task page holds the hot list, the trial page the banners. */
    private ViewGroup earnPages() throws Exception {
        signIn("13800000001");
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        started(NoticeActivity.class); // Home's latest-notice popup
        // Switches to the tab holding vPager; idling the looper lets its pages lay out before they
        // are searched.
        click(main.findViewById(R.id.rel_second));
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.vPager);
    }

    /**
     * With sharePage true, returns the first page with no ViewPager inside; with false, the first
     * page holding one; a missing page fails the test.
     */
    private static View page(ViewGroup pages, boolean sharePage) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ((bannerPager(pages.getChildAt(i)) == null) == sharePage) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no such page");
    }

    /**
     * Depth-first, returning the first ViewPager found, the view itself included, or null if the
     * subtree has none.
     */
    private static ViewPager bannerPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = bannerPager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareTasksListTheHotTasksAndOpenOneAndTrialTasksOpenTheOfferWall() throws Exception {
        ViewGroup pages = earnPages();
        ListView hot = page(pages, true).findViewById(R.id.listView_home);
        // Ten rows from the backend mark the hot list as loaded.
        waitUntil(() -> hot.getCount() == 10);
        tap(hot, 1);
        Intent task = started(StartShareActivity.class);
        // Position 1 is expected to carry task id 2, and position 2 of the trial list below id 3.
        assertEquals("2", task.getStringExtra("id"));
        assertEquals("浏览奖励0.15元", task.getStringExtra("taskPoint"));

        View trial = page(pages, false); // the trial page lists them after a pull down
        ListView tried = trial.findViewById(R.id.listView_home);
        pull((PullToRefreshBase<?>) trial.findViewById(R.id.scrollview_home), true);
        waitUntil(() -> tried.getCount() == 10);
        tap(tried, 2);
        assertEquals("3", started(StartShareActivity.class).getStringExtra("id"));

        // Read before and after, so the check holds whatever the instance counted earlier.
        int walls = JYOfferWall.getInstance(main).shown;
        click(main.findViewById(R.id.earn_tab_try)); // 试玩任务
        assertEquals(walls + 1, JYOfferWall.getInstance(main).shown);
    }

    @Test
    public void aFailedPullDownStopsTheSpinnerOfEitherPageAndAnAnswerAfterLeavingTheAppIsDropped() throws Exception {
        ViewGroup pages = earnPages();
        // With the backend stopped, every pull below fails.
        server.stop();
        try {
            for (boolean sharePage : new boolean[]{true, false}) {
                PullToRefreshBase<?> view = page(pages, sharePage).findViewById(R.id.scrollview_home);
                pull(view, true);
                // The header hiding again shows the failed request stopped the spinner.
                waitUntil(() -> !view.isHeaderShown());
            }
            // One more pull is left waiting while closeBeforeTheAnswers closes the activity
            // through its controller.
            pull((PullToRefreshBase<?>) page(pages, true).findViewById(R.id.scrollview_home), true);
            closeBeforeTheAnswers(controller);
        } finally {
            // Restarted on the port the qc.server property names, in finally so later tests reach
            // it even after a failure.
            server.start(new URL(System.getProperty("qc.server")).getPort());
        }
    }

    @Test
    public void theBannersOpenTheirPagesAndTheInviteBannerOpensTheInviteScreen() throws Exception {
        ViewPager banners = bannerPager(page(earnPages(), false));
        waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 5); // 3 and a copy at each end
        Map<String, String> opened = new HashMap<>();
        Intent guide = null;
        for (int i = 0; i < banners.getChildCount(); i++) { // the shown banner and its neighbours
            click(banners.getChildAt(i));
            Intent next = nextStarted();
            String screen = next.getComponent().getClassName();
            // The invite banner opens TuiGuangActivity and is recorded under fixed strings; the
            // others are keyed by their title and wUrl extras.
            opened.put(screen.equals(TuiGuangActivity.class.getName()) ? "邀请好友" : next.getStringExtra("title"),
                    screen.equals(TuiGuangActivity.class.getName()) ? "TuiGuangActivity" : next.getStringExtra("wUrl"));
            // Keeps the intent of the guide banner for the web page check below.
            guide = "新手指南".equals(next.getStringExtra("title")) ? next : guide;
        }
        // The banners' URLs are built on the test server's root.
        assertEquals(server.root() + "public/share/guide?type=0", opened.get("新手指南"));
        assertEquals("TuiGuangActivity", opened.get("邀请好友"));
        assertEquals(server.root() + "public/order/question", opened.get("赚钱攻略")); // the copy before the first

        // Opening the guide's intent shows its title and loads its URL into the web view.
        HomeShareActivity page = open(guide);
        assertTrue(textOf(page).contains("新手指南"));
        assertEquals(server.root() + "public/share/guide?type=0",
                shadowOf((WebView) page.findViewById(R.id.webview_home_share)).getLastLoadedUrl());
    }

    @Test
    public void theNoticeLobbyInviteAndPacketButtonsOfBothPagesOpenTheirScreens() throws Exception {
        ViewGroup pages = earnPages();
        for (boolean sharePage : new boolean[]{true, false}) {
            View page = page(pages, sharePage);
            // buttons and screens are parallel arrays: entry i must open screens[i], and only the
            // packet button differs between the pages.
            int[] buttons = {R.id.img_notice, R.id.linear_task_tobby, R.id.linear_invited, R.id.linear_qhb};
            Class<?>[] screens = {NoticesActivity.class, TaskLobbyActivity.class, TuiGuangActivity.class,
                    sharePage ? HBaoActivity.class : HBao2Activity.class};
            for (int i = 0; i < buttons.length; i++) {
                click(page.findViewById(buttons[i]));
                assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            }
        }
    }
}
