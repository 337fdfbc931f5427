/*
 * Drives the settings screen, reached from the Me tab of MainActivity, against the test backend,
 * with ME signed in before each test. Most flows repeat one pattern: click a view, wait with
 * started for the intent it fires, open that screen, act on it, and hand its result back with
 * returnResult. Then a test checks toasts, view texts, started activities or services, and the
 * app's static user state. The password flow reads the SMS code the backend recorded. The version
 * tests set server.version so that the backend offers an update.
 */
package com.vellator.quchuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.activities.ValidateCodeActivity;
import com.vellator.quchuan.activities.person.ChangePwActivity;
import com.vellator.quchuan.activities.person.OutLoginActivity;
import com.vellator.quchuan.activities.person.SysSettingsActivity;
import com.vellator.quchuan.activities.person.UpdateVersionActivity;
import com.vellator.quchuan.services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System settings from the Me tab: change password, clear cache, check version, log out. */
public class SettingsTest extends QcTestBase {
    /**
     * Used as the signed-in account, as the number the captcha screen must receive, and as the key
     * for looking up SMS codes and the hashId at the backend.
     */
    private static final String ME = "13800000001";
    /**
     * Set only inside settings(), so it stays null in tests that launch a screen directly; only
     * the log-out test reads it.
     */
    private MainActivity main;

    @Before
    public void signInMe() {
        signIn(ME);
    }

    /** Opens the settings from the Me tab. */
    private SysSettingsActivity settings() throws Exception {
        main = launch(MainActivity.class);
        click(main.findViewById(R.id.main_tab_person));
        // The Me tab's layout appears only after the tab click is handled, so this waits for the
        // settings row before clicking it.
        waitUntil(() -> main.findViewById(R.id.linear_sys_settings) != null);
        click(main.findViewById(R.id.linear_sys_settings));
        return open(started(SysSettingsActivity.class));
    }

    /**
     * Assumes the id names a TextView on that screen; a missing id ends in a NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Values pair with ids by index, so a call needs at least as many values as ids.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * The fields in the order fill expects: new password, its confirmation, then the SMS code.
     */
    private static final int[] NEW_PASSWORD = {R.id.edit_set_pw, R.id.edit_ok_pw, R.id.edit_code};

    @Test
    public void changingThePasswordWithTheSmsCodeGoesToLoginWhereTheNewPasswordLogsIn() throws Exception {
        SysSettingsActivity settings = settings();
        click(settings.findViewById(R.id.rel_change_pw));
        ChangePwActivity change = open(started(ChangePwActivity.class));
        click(change.findViewById(R.id.btn_obtain_code));
        Intent asked = started(ValidateCodeActivity.class);
        // The captcha screen must be handed the signed-in number.
        assertEquals(ME, asked.getStringExtra("number"));
        ValidateCodeActivity captcha = open(asked);
        // Types the text shown in txt_des as the captcha answer, which the flow accepts.
        fill(captcha, new int[]{R.id.edit_code}, text(captcha, R.id.txt_des));
        click(captcha.findViewById(R.id.txt_ok));
        // Handing the captcha result back is what makes the change screen ask the backend for an
        // SMS code.
        returnResult(change, asked, captcha);
        // Waits for a code recorded under kind 2, the kind this flow uses; register in the base
        // class waits on kind 1.
        waitUntil(() -> server.smsCode(ME, 2) != null);

        fill(change, NEW_PASSWORD, "654321", "654321", server.smsCode(ME, 2));
        click(change.findViewById(R.id.btn_update_pw));
        LoginActivity login = open(started(LoginActivity.class));
        // The success toast is checked once the login screen is open, since the change screen
        // moves on to it.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        fill(login, new int[]{R.id.edit_mobile, R.id.edit_password}, ME, "654321");
        click(login.findViewById(R.id.btn_login));
        // Passes only if MainActivity starts within the wait, which proves the new password logs
        // in.
        started(MainActivity.class);
    }

    @Test
    public void changingThePasswordRefusesEmptyFieldsAndTwoDifferentPasswords() throws Exception {
        // Launched directly, because the checks fail before any request is made.
        ChangePwActivity change = launch(ChangePwActivity.class);
        fill(change, NEW_PASSWORD, "654321", "654321", "");
        click(change.findViewById(R.id.btn_update_pw));
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        // The code is now filled, so this second refusal can come only from the two passwords
        // differing.
        fill(change, NEW_PASSWORD, "654321", "654322", "123456");
        click(change.findViewById(R.id.btn_update_pw));
        assertEquals("两次密码不相同！", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void clearingTheCacheShowsItsSizeThenNone() throws Exception {
        File cached = new File(app.getCacheDir(), "img/cached.png");
        cached.getParentFile().mkdirs();
        // 3 × 1024 = 3072 bytes, which the screen is expected to show as "3K".
        Files.write(cached.toPath(), new byte[3 * 1024]);
        SysSettingsActivity settings = launch(SysSettingsActivity.class);
        assertEquals("3K", text(settings, R.id.txt_cache_size));
        click(settings.findViewById(R.id.rel_clear_cache));
        assertEquals("无缓存", text(settings, R.id.txt_cache_size));
        assertFalse(cached.exists());
    }

    @Test
    public void checkingTheVersionSaysItIsTheLatestOrAsksToUpdateAndUpdatingDownloadsTheApk() throws Exception {
        SysSettingsActivity settings = settings();
        click(settings.findViewById(R.id.linear_detection_version));
        // The backend's default version matches the app's, so the screen reports it is current in
        // its own txt1 instead of opening a prompt.
        waitUntil(() -> text(settings, R.id.txt1).equals("已是最新版本"));

        server.version = "1.0.1";
        // Cancel runs first, then ok, each through a fresh click and prompt.
        for (int button : new int[]{R.id.umeng_update_id_cancel, R.id.umeng_update_id_ok}) {
            click(settings.findViewById(R.id.linear_detection_version));
            Intent asked = started(UpdateVersionActivity.class);
            assertTrue(asked.getStringExtra("updateMsg").startsWith("最新版本：1.0.1"));
            UpdateVersionActivity update = open(asked);
            click(update.findViewById(button));
            returnResult(settings, asked, update);
            if (button == R.id.umeng_update_id_cancel) {
                // After cancel, no service may have been started.
                assertNull(shadowOf(app).getNextStartedService());
            }
        }
        // The only service started is the one from ok, so it is the next one queued.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The download URL is the backend root plus the apk path for the offered version.
        assertEquals(server.root() + "apk/quchuan-1.0.1.apk", download.getStringExtra("DownUrl"));
    }

    @Test
    public void anInstalled1_10_0IsOfferedTheNewer2_0_0() throws Exception {
        // Changes the installed version name through the package-manager shadow before the screen
        // reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        server.version = "2.0.0";
        SysSettingsActivity settings = launch(SysSettingsActivity.class);
        click(settings.findViewById(R.id.linear_detection_version));
        assertTrue(started(UpdateVersionActivity.class).getStringExtra("updateMsg").startsWith("最新版本：2.0.0"));
    }

    @Test
    public void logOutAsksFirstAndConfirmingClearsTheUserAndOpensLogin() throws Exception {
        SysSettingsActivity settings = settings();
        // Cancel first, then confirm, each reopening the confirmation screen.
        for (int button : new int[]{R.id.txt_cancel, R.id.txt_ok}) {
            click(settings.findViewById(R.id.btn_cancel_login));
            Intent asked = started(OutLoginActivity.class);
            OutLoginActivity ask = open(asked);
            click(ask.findViewById(button));
            returnResult(settings, asked, ask);
            if (button == R.id.txt_cancel) {
                assertFalse(settings.isFinishing());
                // After cancel, the static hashId still matches the backend's user.
                assertEquals(server.hashId(ME), QcAppliction.hashId);
            }
        }
        started(LoginActivity.class);
        assertNull(QcAppliction.hashId);
        // The saved hashId in the "user" preferences must also be gone.
        assertNull(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("hashId", null));
        // The Me tab's MainActivity is closed too, not just the settings screen.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
