/*
 * Calls the earnings gauge fragments, the home grid adapter and the Y-axis formatter directly,
 * hosting both fragments in a bare FragmentActivity and reading back the texts they set.
 */
package com.vellator.quchuan;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.vellator.quchuan.adapters.home.HomeGridViewAdapter;
import com.vellator.quchuan.fragments.earnings.FirstFragment;
import com.vellator.quchuan.fragments.earnings.MyYAxisValueFormatter;
import com.vellator.quchuan.fragments.earnings.SecondFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Parts no screen uses yet, through their public calls. */
public class UnusedPartsTest extends QcTestBase {

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theEarningsGaugeFragmentsShowTheFiguresTheyAreGiven() {
        // setup() takes the host through create, start and resume, so fragments can be added to
        // its content view.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirstFragment first = new FirstFragment();
        SecondFragment second = new SecondFragment();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, first).add(android.R.id.content, second).commit();
        // commit() only queues the transaction; idling the main looper runs it, so the fragments'
        // views exist before changeUI is called.
        ShadowLooper.idleMainLooper();

        // The first argument is shown after 可用余额, the second as given.
        first.changeUI("12.34", "0.56");
        assertEquals("可用余额12.34", text(host, R.id.txt_may_point));
        assertEquals("0.56", text(host, R.id.txt_totday_point));
        // Counts get their units, so "3" becomes 3个任务 and "15" becomes 15次阅读, while the point
        // figure is shown as given.
        second.changeUI("3", "0.60", "15");
        assertEquals("3个任务", text(host, R.id.txt_task_count));
        assertEquals("0.60", text(host, R.id.txt_task_point));
        assertEquals("15次阅读", text(host, R.id.txt_task_read));
    }

    @Test
    public void theHomeGridGivesItsFourEntriesAndTheAxisFormatsYuan() {
        HomeGridViewAdapter grid = new HomeGridViewAdapter(app);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            rows.append(textOf(grid.getView(i, null, new FrameLayout(app))));
        }
        assertEquals("任务大厅|每日红包|邀请好友|排行榜|", rows.toString());
        // 1234.5 is written with a thousands comma and one decimal, then a space and 元: 1,234.5 元.
        assertEquals("1,234.5 元", new MyYAxisValueFormatter().getFormattedValue(1234.5f, new YAxis()));
    }
}
