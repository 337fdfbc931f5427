package com.vellator.quchuan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellator.quchuan.activities.RegisterActivity;
import com.vellator.quchuan.activities.ValidateCodeActivity;
import com.vellator.quchuan.server.QcServer;
import com.vellator.quchuan.utils.CaclUtils;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.SysToastData;
import com.vellator.quchuan.views.refresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend on the port of the qc.server setting and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class QcTestBase {
    protected QcServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The backend listens on the port of the URL in the qc.server property. A malformed value
        // throws here, before any test runs.
        server = new QcServer().start(new URL(System.getProperty("qc.server")).getPort());
        app = RuntimeEnvironment.getApplication();
        // These static fields outlive a single test in the same JVM, so each is reset before the
        // next test starts. Otherwise a flag or user left by an earlier test would change what the
        // app does.
        QcAppliction.loginCreated = false;
        QcAppliction.earnFragmentCreated = false;
        QcAppliction.timeDelay = 0;
        MainActivity.instance = null;
        MainActivity.isCreate = false;
        setStatic(SysToastData.class, "sysToastData", null);
        // Zero means a click in this test is never measured against one made in an earlier test.
        setStatic(CaclUtils.class, "lastClickTime", 0L);
        network(true);
    }

    /** The phone's networks; Robolectric's NetworkInfo has no type name, which the splash reads. */
    protected void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"MOBILE", "WIFI"};
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so names[type] must
        // stay in that order.
        for (int type = 0; type < 2; type++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    @After
    public void stopServer() {
        // Stopping after every test frees the port for the next test's start.
        server.stop();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Makes a user at the backend and keeps it as the signed-in user, as a login does. */
    protected String signIn(String account) {
        String hashId = server.addUser(account, "123456");
        // commit() writes synchronously, so the user is on disk before any activity launched next
        // reads it.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("hashId", hashId).commit();
        // The statics are set as well, so code that reads them instead of the preferences sees the
        // same user.
        QcAppliction.account = account;
        QcAppliction.hashId = hashId;
        return hashId;
    }

    /** Idles the main looper until the condition holds (the network answers on its own threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 25 ms sleep give about 10 seconds, plus the time spent idling and
        // checking. The condition is checked only after an idle, so the looper runs at least once
        // even if it already holds.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Whether a request of the app's is still on its way (its answer is then not yet queued on the main thread). */
    protected static boolean asking() {
        // Only live threads are listed, so a request whose thread has ended is no longer counted.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof NetRequestUtil.HttpGetThread);
    }

    /** Closes the app while the failed answers of its requests wait on the main thread, then lets them arrive. */
    protected static void closeBeforeTheAnswers(ActivityController<?> controller) throws Exception {
        // Once no request thread is left, every answer has been posted. No time limit applies
        // here.
        while (asking()) {
            Thread.sleep(10);
        }
        // Destroying before idling makes the queued answers reach an already destroyed activity.
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T launch(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent(app, c));
    }

    /** Opens the activity that a started intent names, as the phone would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent started) throws Exception {
        // The intent must name its component; an implicit intent throws NullPointerException here.
        return launch((Class<T>) Class.forName(started.getComponent().getClassName()), started);
    }

    /** Hands the result of an activity started for a result back to the activity that asked. */
    protected static void returnResult(Activity caller, Intent started, Activity answered) {
        // Call this only after the answering activity has set its result. Before that it carries
        // the default code and no data.
        shadowOf(caller).receiveResult(started, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** Taps a view that starts a screen for a result, acts on that screen and hands its result back. */
    protected <T extends Activity> void answer(Activity caller, int viewId, Class<T> c, Consumer<T> act) throws Exception {
        click(caller.findViewById(viewId));
        Intent asked = started(c);
        T screen = open(asked);
        act.accept(screen);
        returnResult(caller, asked, screen);
    }

    /** The text on the clipboard. */
    protected String clipboard() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Something must have been copied first; with an empty clipboard getPrimaryClip() returns
        // null and this throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // Each call removes the intent it returns, so this yields the oldest start not yet taken.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the app starts an activity of the given class; others started meanwhile are passed over. */
    protected Intent started(Class<? extends Activity> c) throws Exception {
        final Intent[] next = new Intent[1];
        // Starts of other classes, and intents without a component, are taken off the queue and
        // lost.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(c.getName()));
        return next[0];
    }

    /** Registers an account (password 123456) through RegisterActivity: captcha passed, the backend's SMS code typed. */
    protected void register(String account, String inviteId) throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.edit_mobile)).setText(account);
        click(register.findViewById(R.id.btn_obtain_code));
        shadowOf(register).receiveResult(started(ValidateCodeActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("return", account));
        waitUntil(() -> server.smsCode(account, 1) != null);
        int[] ids = {R.id.edit_set_pw, R.id.edit_ok_pw, R.id.edit_code, R.id.edit_inviteId};
        // values[i] goes into ids[i], so the two arrays must keep the same order and length.
        String[] values = {"123456", "123456", server.smsCode(account, 1), inviteId};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) register.findViewById(ids[i])).setText(values[i]);
        }
        click(register.findViewById(R.id.btn_register));
        // The register screen finishing is taken as the sign that registration went through.
        waitUntil(register::isFinishing);
    }

    protected String toastAfter() throws Exception {
        // Any toast counts. If one was already shown in this test, its text is returned at once.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A click after the app's double-click guard has passed. */
    protected static void click(View view) {
        // Idling a second also moves the looper's clock forward by a second before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    /** Taps a row of a list (header rows count) after the app's double-click guard has passed. */
    protected static void tap(AdapterView<?> list, int position) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The row view is passed as null, so a listener that reads it would get null.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Pulls a pull-to-refresh view down from its start, or up from its end (a list is scrolled there first), lets go and waits a second. */
    protected static void pull(PullToRefreshBase<?> view, boolean down) {
        if (view.getRefreshableView() instanceof ListView) {
            ListView list = (ListView) view.getRefreshableView();
            // With an empty list this selects -1.
            list.setSelection(down ? 0 : list.getCount() - 1);
        }
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // Down runs y 10, 40, 300, 300: a 30 px move, then 260 more, 290 px in all, then release.
        // Up mirrors it from 300 to 10.
        float[] ys = down ? new float[]{10, 40, 300, 300} : new float[]{300, 270, 10, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All four events share one down and event time t, at x 50.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the app asks after a short delay
    }

    protected static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    protected static String textOf(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    protected static String textOf(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            // Each text is followed by '|', so a view holding "A" then "B" gives "A|B|". Texts are
            // collected depth first, in child order.
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    protected static Dialog latestDialog() throws Exception {
        // A dialog created but not showing does not count.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
