/*
 * Signs in one user before each test and drives the Exchange tab against the test backend.
 * exchangeTab credits points and waits for the goods, tapGood opens an order from a row, and
 * confirm fills and submits the order form. The checks read the order screen's fields, the toasts,
 * the dialog intents and the backend's points and orders for the user; placeOrders posts orders
 * straight through HttpUtil to fill the record list.
 */
package com.vellator.quchuan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellator.quchuan.activities.store.ConfirmOrderActivity;
import com.vellator.quchuan.activities.store.ExchangeDialogActivity;
import com.vellator.quchuan.activities.store.ExchangeRecordActivity;
import com.vellator.quchuan.tools.ToolDate;
import com.vellator.quchuan.utils.HttpUtil;
import com.vellator.quchuan.views.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Exchange tab: goods, orders for Alipay cash and phone credit, the order records. */
public class ExchangeTest extends QcTestBase {
    /**
     * The user each test signs in as; the backend's points and orders are read for this number.
     */
    private static final String ME = "13800000001";

    @Before
    public void signInMe() {
        signIn(ME);
    }

    /** Opens the app on the Exchange tab and waits for the backend's goods. */
    private MainActivity exchangeTab(int points) throws Exception {
        // Credits the points before launch so the balance is there when the order screen asks for
        // it.
        server.credit(ME, points, "分享任务");
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.main_tab_exchange));
        // Five goods from the backend mark the list as loaded.
        waitUntil(() -> goods(main) != null && goods(main).getAdapter().getCount() == 5);
        return main;
    }

    private static ListView goods(MainActivity main) {
        return main.findViewById(R.id.listview_ti_xian);
    }

    /** Taps a good on the tab and returns the order screen it starts. */
    private Intent tapGood(MainActivity main, int position) throws Exception {
        tap(goods(main), position);
        return started(ConfirmOrderActivity.class);
    }

    /**
     * Fills the account, its repeat and the name, then submits; the name may be empty for phone
     * credit.
     */
    private static void confirm(ConfirmOrderActivity order, String id, String id2, String name) {
        ((EditText) order.findViewById(R.id.edit_zfId)).setText(id);
        ((EditText) order.findViewById(R.id.edit_zfId_confirm)).setText(id2);
        ((EditText) order.findViewById(R.id.edit_zfName)).setText(name);
        click(order.findViewById(R.id.btn_confirm));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsTheGoodsAndATapOpensTheOrderWithPriceAndBalance() throws Exception {
        // 2345 points show as a balance of "23.45", so 100 points make one yuan.
        MainActivity main = exchangeTab(2345);
        assertTrue(textOf(main).contains("支付宝提现30元|30.00元|"));
        assertTrue(textOf(main).contains("手机话费10元|10.00元|"));

        ConfirmOrderActivity order = open(tapGood(main, 1));
        assertEquals("支付宝提现30元", text(order, R.id.txt_goods_title));
        assertEquals("30.00", text(order, R.id.txt_need_point));
        // The balance comes from the backend, so the test waits for it.
        waitUntil(() -> text(order, R.id.txt_remain_money).equals("23.45"));
    }

    @Test
    public void anAlipayOrderTakesThePointsAndClosingTheDialogClosesTheOrder() throws Exception {
        // Good 0 costs 1000 points: the 1500 credited leave 500 after the order.
        Intent started = tapGood(exchangeTab(1500), 0);
        ConfirmOrderActivity order = open(started);
        // A valid account entered twice and a name; the backend stores them as "account:name".
        confirm(order, "alice@example.com", "alice@example.com", "张三");

        Intent dialog = started(ExchangeDialogActivity.class);
        ExchangeDialogActivity shown = open(dialog);
        assertTrue(textOf(shown).contains("兑换申请已提交"));
        assertEquals(500, server.points(ME));
        assertEquals("alice@example.com:张三", server.orders(ME).get(0).get("params"));
        click(shown.findViewById(R.id.txt_ok));
        // Closing the success dialog hands its result back, which finishes the order screen.
        returnResult(order, dialog, shown);
        assertTrue(order.isFinishing());

        // Reopening the same intent shows the account and name of the last order already filled
        // in.
        ConfirmOrderActivity next = open(started);
        assertEquals("alice@example.com", text(next, R.id.edit_zfId));
        assertEquals("张三", text(next, R.id.edit_zfName));
    }

    @Test
    public void anAlipayOrderRefusesEmptyFieldsDifferentAccountsAndABadAccount() throws Exception {
        ConfirmOrderActivity order = open(tapGood(exchangeTab(1500), 0));
        // The three checks run in order: an empty name, accounts that differ, then an account the
        // app does not accept.
        confirm(order, "alice@example.com", "alice@example.com", "");
        assertEquals("填写内容不能为空！", ShadowToast.getTextOfLatestToast());
        confirm(order, "alice@example.com", "bob@example.com", "张三");
        assertEquals("两次输入账号不同！", ShadowToast.getTextOfLatestToast());
        confirm(order, "alice", "alice", "张三");
        assertEquals("输入支付宝账号有误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortBalanceOpensItsDialogAndBackKeepsTheOrderScreen() throws Exception {
        // 999 points are one short of the 1000 that good 0 costs.
        ConfirmOrderActivity order = open(tapGood(exchangeTab(999), 0));
        confirm(order, "13900000000", "13900000000", "张三");
        Intent dialog = started(ExchangeDialogActivity.class);
        // The shortfall message reaches the dialog in its "number" extra.
        assertEquals("余额不足，赶紧分享赚钱，再来提现吆", dialog.getStringExtra("number"));
        assertEquals(999, server.points(ME));
        // No points are taken and no order is placed.
        assertTrue(server.orders(ME).isEmpty());

        ExchangeDialogActivity shown = open(dialog);
        // Back closes the dialog without finishing the order, unlike the confirm button.
        shown.onBackPressed();
        returnResult(order, dialog, shown);
        assertFalse(order.isFinishing());
    }

    @Test
    public void phoneCreditTakesTheNumberTwiceAndRefusesABadNumber() throws Exception {
        // Good 3 is phone credit: the name row is hidden and the account label asks for a phone
        // number.
        ConfirmOrderActivity order = open(tapGood(exchangeTab(1000), 3));
        assertEquals(View.GONE, order.findViewById(R.id.linear_zfb_name).getVisibility());
        assertEquals("手机号码：", text(order, R.id.txt_zfId));
        // Eight digits are refused as a phone number.
        confirm(order, "12345678", "12345678", "");
        assertEquals("输入手机号码有误！", ShadowToast.getTextOfLatestToast());

        confirm(order, "13900000000", "13900000000", "");
        started(ExchangeDialogActivity.class);
        // With no name the params end in a bare colon, and 1000 points leave 0.
        assertEquals("13900000000:", server.orders(ME).get(0).get("params"));
        assertEquals("手机话费10元", server.orders(ME).get(0).get("title"));
        assertEquals(0, server.points(ME));
    }

    /** Orders placed at the backend the way the order screen places them. */
    private void placeOrders(int count, String params) {
        for (int i = 0; i < count; i++) {
            HashMap<String, String> p = new HashMap<>();
            p.put("type", "1");
            p.put("point", "1000");
            p.put("params", params);
            p.put("timestamp", "" + server.now());
            assertTrue(HttpUtil.post("public/order/exchange2", p).contains("\"code\":1"));
        }
    }

    @Test
    public void theRecordIconListsTheOrdersWithTimeAccountNameAndStatus() throws Exception {
        MainActivity main = exchangeTab(2000);
        placeOrders(2, "alice@example.com:张三");
        server.orders(ME).get(0).put("status", 2); // the newer one has been paid out
        click(main.findViewById(R.id.img_record));
        ExchangeRecordActivity records = open(started(ExchangeRecordActivity.class));
        PullToRefreshListView list = records.findViewById(R.id.listview_record);
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 3); // with the pull header row

        String shown = textOf(records);
        // Orders are stamped with server.now(), so the expected date is formatted from it.
        String created = "创建时间：" + ToolDate.getDate(server.now());
        assertTrue(shown, shown.contains("支付宝提现10元|账号：alice@example.com|用户名：张三|" + created));
        assertTrue(shown, shown.contains("|10.00|已处理|") && shown.contains("|10.00|未处理|"));
        // The paid order is listed before the unpaid one.
        assertTrue(shown.indexOf("已处理") < shown.indexOf("未处理"));
        // INVISIBLE, not GONE, while records exist.
        assertEquals(View.INVISIBLE, records.findViewById(R.id.img_no_record).getVisibility());
    }

    @Test
    public void noOrdersShowTheNoRecordImageAndRecordsComeInPages() throws Exception {
        ExchangeRecordActivity none = launch(ExchangeRecordActivity.class);
        waitUntil(() -> none.findViewById(R.id.img_no_record).getVisibility() == View.VISIBLE);

        server.credit(ME, 21000, "分享任务");
        placeOrders(21, "alice@example.com:张三");
        ExchangeRecordActivity records = launch(ExchangeRecordActivity.class);
        PullToRefreshListView list = records.findViewById(R.id.listview_record);
        // The first page holds 20 of the 21 orders, plus the header row.
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 + 20);
        // A pull from the end loads the next page, which holds the last order.
        pull(list, false);
        waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 1 + 21);
    }
}
