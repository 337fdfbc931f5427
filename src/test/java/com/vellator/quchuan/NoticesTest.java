/*
 * Tests for notices: the latest-notice popup NoticeActivity that MainActivity starts, the paged
 * NoticesActivity list and the NoticeDetailActivity web page. Notices come from the backend's seed
 * file. A test that needs no notices builds a copy of the seed without notice lines and starts a
 * fresh QcServer from it on the same port. The popup must appear once per notice; it must stay
 * pending when Home is destroyed before the backend answers. The session cookie must be set only
 * for pages on the backend's own address.
 */
package com.vellator.quchuan;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.vellator.quchuan.activities.home.NoticeActivity;
import com.vellator.quchuan.activities.home.NoticeDetailActivity;
import com.vellator.quchuan.activities.home.NoticesActivity;
import com.vellator.quchuan.server.QcServer;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The latest-notice popup on Home, the notices list and a notice's page. */
public class NoticesTest extends QcTestBase {

    /**
     * Reads the address the detail screen's web view last loaded.
     */
    private String loadedUrl(NoticeDetailActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview_about)).getLastLoadedUrl();
    }

    @Test
    public void theLatestNoticePopsUpOnceAndItsPageOpensFromIt() throws Exception {
        signIn("13800000001");
        launch(MainActivity.class);
        // Launching Home with a new notice on the backend must start the popup for the latest
        // notice.
        NoticeActivity popup = open(started(NoticeActivity.class));
        assertTrue(textOf(popup).contains("红包时间调整|"));
        click(popup.findViewById(R.id.txt_ok)); // 查看
        // 查看 opens the latest notice's page on the backend and closes the popup.
        assertEquals(server.root() + "notice/3", loadedUrl(open(started(NoticeDetailActivity.class))));
        assertTrue(popup.isFinishing());

        launch(MainActivity.class); // the next start: this notice was shown already
        // Watches for about 1.5 s of real time (60 × 25 ms). Each started activity is taken off
        // the queue and must not be the popup, because this notice was already shown.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertFalse(next != null && next.getComponent().getClassName().equals(NoticeActivity.class.getName()));
            Thread.sleep(25);
        }
    }

    @Test
    public void aTextOnlyNoticeOffersOnlyToClose() throws Exception {
        // A type 1 notice has text only: the popup hides 查看 and only 关闭 remains.
        NoticeActivity popup = launch(NoticeActivity.class, new Intent(app, NoticeActivity.class)
                .putExtra("title", "提现到账说明").putExtra("type", 1).putExtra("url", server.root() + "notice/2"));
        assertEquals(View.GONE, popup.findViewById(R.id.txt_ok).getVisibility());
        click(popup.findViewById(R.id.txt_cancel));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theNoticesListIsPagedAndATapOpensTheNoticesPage() throws Exception {
        signIn("13800000001");
        click(launch(MainActivity.class).findViewById(R.id.img_notice));
        NoticesActivity notices = open(started(NoticesActivity.class));
        PullToRefreshBase<?> pull = notices.findViewById(R.id.listview_notices);
        ListView list = (ListView) pull.getRefreshableView();
        // The header row plus the three seeded notices, newest first.
        waitUntil(() -> list.getCount() == 4); // the header row and three notices
        assertTrue(textOf(list.getAdapter().getView(1, null, list)).startsWith("红包时间调整|"));
        assertTrue(textOf(list.getAdapter().getView(3, null, list)).startsWith("欢迎来到趣传|"));

        // A pull-up with no second page must still end, with the footer hidden. A pull-down reload
        // must end with the same four rows.
        pull(pull, false); // no second page
        waitUntil(() -> !pull.isFooterShown());
        pull(pull, true);
        waitUntil(() -> !pull.isHeaderShown());
        assertEquals(4, list.getCount());

        // Row 2 is the middle notice, so its page, notice/2, must open.
        tap(list, 2);
        assertEquals(server.root() + "notice/2", loadedUrl(open(started(NoticeDetailActivity.class))));
    }

    @Test
    public void anEmptyNoticeListShowsTheNoRecordImage() throws Exception {
        File seed = File.createTempFile("seed", ".txt");
        List<String> lines = Files.readAllLines(new File("stubs/server/seed.txt").toPath());
        // A temporary seed keeps every line except those starting with "notice|".
        Files.write(seed.toPath(), lines.stream().filter(l -> !l.startsWith("notice|")).collect(Collectors.toList()));
        server.stop();
        // `server` is reassigned, so the rest of the test and the base class talk to the new
        // backend on the same port.
        server = new QcServer(seed).start(new URL(System.getProperty("qc.server")).getPort());

        NoticesActivity notices = launch(NoticesActivity.class);
        waitUntil(() -> notices.findViewById(R.id.img_no_record).getVisibility() == View.VISIBLE);
        // Only the header row remains when the backend has no notices.
        assertEquals(1, ((ListView) ((PullToRefreshBase<?>) notices.findViewById(R.id.listview_notices))
                .getRefreshableView()).getCount());
    }

    @Test
    public void aNoticePageGetsTheSessionCookieOnlyOnTheAppsServer() throws Exception {
        String hashId = signIn("13800000001");
        // Opens one page on the backend and one on another host.
        for (String url : new String[]{server.root() + "notice/2", "http://other.example/notice/2"}) {
            launch(NoticeDetailActivity.class, new Intent(app, NoticeDetailActivity.class).putExtra("url", url));
        }
        // Only the backend's page gets the "hashId" session cookie; the other host gets none.
        assertEquals("hashId=" + hashId, CookieManager.getInstance().getCookie(server.root() + "notice/2"));
        assertNull(CookieManager.getInstance().getCookie("http://other.example/notice/2"));
    }

    @Test
    public void leavingHomeBeforeTheLatestNoticeArrivesKeepsItForTheNextStart() throws Exception {
        signIn("13800000001");
        // Holding the server's monitor runs Home's whole life, from setup to destroy, before the
        // backend can answer. The next launch must still show the notice.
        synchronized (server) { // the backend answers once Home is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        launch(MainActivity.class);
        assertTrue(textOf(open(started(NoticeActivity.class))).contains("红包时间调整|"));
    }
}
