/*
 * Drives SplashActivtiy through its start-up branches against the test backend: no network, a
 * backend that does not answer, maintenance, a newer or forced version, and a saved user or a user
 * with only an openId. Each test first sets its condition through network(), the server's fields
 * or QcAppliction's static user fields. It then launches the splash and reads either the first
 * activity started, via nextStarted, or the showing dialog, via latestDialog.
 */
package com.vellator.quchuan;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;

import com.vellator.quchuan.activities.BindActivity;
import com.vellator.quchuan.activities.LoginActivity;
import com.vellator.quchuan.activities.person.UpdateVersionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: network check, version check and where a start leads. */
public class StartTest extends QcTestBase {

    @Test
    public void withoutNetworkTheSplashSaysTheConnectionIsLostAndATapOnceConnectedGoesOn() throws Exception {
        // Both MOBILE and WIFI are marked disconnected before the splash checks them.
        network(false);
        SplashActivtiy splash = launch(SplashActivtiy.class);
        Dialog lost = latestDialog();
        assertTrue(textOf(lost).contains("检测到当前设备已失去网络连接"));
        click(lost.findViewById(R.id.btnNoTitleDialogCencel));
        network(true);
        // With the network back, a touch on the splash makes it go on; no user is saved, so it
        // leads to login.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aBackendThatDoesNotAnswerGivesTheConnectionProblemDialog() throws Exception {
        String root = System.getProperty("qc.server");
        // With the backend stopped, the splash's requests fail, which is what brings up the
        // problem dialog.
        server.stop();
        try {
            launch(SplashActivtiy.class);
            assertTrue(textOf(latestDialog()).contains("网络连接存在问题"));
        } finally {
            // Runs even when the assertion fails, restarting the backend on the same port taken
            // from the property.
            System.setProperty("qc.server", root);
            server.start(new java.net.URL(root).getPort());
        }
    }

    @Test
    public void aFreshInstallWithTheSameVersionGoesToLogin() throws Exception {
        assertEquals(22, app.getApplicationInfo().targetSdkVersion); // the Android 5.1 API the code is written for
        launch(SplashActivtiy.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSavedUserGoesToMainAndAWeChatUserWithoutPhoneToBind() throws Exception {
        // signIn saves an account and hashId, the state a logged-in start finds.
        signIn("13800000001");
        launch(SplashActivtiy.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Clearing the account while setting an openId sends the start to the bind screen.
        QcAppliction.account = null;
        QcAppliction.openId = "wx-openid-1";
        launch(SplashActivtiy.class);
        assertEquals(BindActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionAsksToUpdateAndLaterGoesOnOrClosesWhenForced() throws Exception {
        server.version = "1.0.1";
        SplashActivtiy splash = launch(SplashActivtiy.class);
        Intent update = nextStarted();
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("updateMsg").startsWith("最新版本：1.0.1"));
        later(splash, update);
        // Choosing later on a non-forced update lets the start go on to login.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With coerce set to 2, the same choice is expected to close the splash.
        server.coerce = 2;
        splash = launch(SplashActivtiy.class);
        later(splash, nextStarted());
        assertTrue(splash.isFinishing());
    }

    /** 以后再说 on the update prompt. */
    private void later(SplashActivtiy splash, Intent update) throws Exception {
        UpdateVersionActivity prompt = open(update);
        click(prompt.findViewById(R.id.umeng_update_id_cancel));
        // The splash acts on the prompt's result only once it is handed back.
        returnResult(splash, update, prompt);
    }

    @Test
    public void maintenanceShowsItsDialog() throws Exception {
        // Makes the backend report maintenance, which the splash shows as a dialog.
        server.maintenance = true;
        launch(SplashActivtiy.class);
        assertTrue(textOf(latestDialog()).contains("系统维护中"));
    }
}
