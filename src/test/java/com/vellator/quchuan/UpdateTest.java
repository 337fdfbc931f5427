package com.vellator.quchuan;

import android.app.ProgressDialog;
import android.content.Intent;

import com.vellator.quchuan.activities.person.UpdateVersionActivity;
import com.vellator.quchuan.services.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update download: 立即更新 → DownloadService, the progress dialog through UpdateReceiver, the installer. */
public class UpdateTest extends QcTestBase {
    /**
     * updateNow sets this, and its receiver is fed the service's broadcasts by hand.
     */
    private SplashActivtiy splash;

    @Test
    public void updateNowDownloadsTheApkWithTheProgressDialogAndOpensTheInstaller() throws Exception {
        // The start sees this version as newer, which opens the update prompt.
        server.version = "1.0.1";
        Robolectric.buildService(DownloadService.class, updateNow()).create().startCommand(0, 1);

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().startsWith(app.getFilesDir().getPath())); // no other app can swap it
        String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
        assertTrue(apk.startsWith("QuChuan 1.0.1 APK"));

        // Android hands a registered receiver the activity that registered it, which UpdateReceiver looks
        // for; Robolectric hands it the sender's context: so the service's broadcasts go to it here.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            splash.receiver.onReceive(splash, broadcast);
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The server's file is one 27-byte line repeated 200 times: 5,400 bytes, about 0.005 MB,
        // which the dialog shows as 0.01MB.
        assertTrue(textOf(progress).startsWith("正在下载趣传  大小：0.01MB|"));
        // The text is ASCII, so its length equals the byte count.
        assertEquals(apk.length(), progress.getMax());
        assertEquals(apk.length(), progress.getProgress());
        // The dialog is closed once the download completes.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aDownloadResumesAfterThePartAlreadyOnDisk() throws Exception {
        server.version = "1.0.1";
        Intent download = updateNow();
        // an earlier, broken-off download left 8 bytes (marked, so that the test sees them kept)
        Files.write(new File(app.getFilesDir(), "趣传.apk.tmp").toPath(), "EARLIER ".getBytes("UTF-8"));
        // The service asks for bytes=8-, so the file's first 8 bytes, "QuChuan ", give way to the
        // kept "EARLIER ".
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        String apk = new String(Files.readAllBytes(new File(nextStarted().getData().getPath()).toPath()), "UTF-8");
        assertTrue(apk.startsWith("EARLIER 1.0.1 APK stand-in"));
    }

    @Test
    public void aMissingFileEndsInTheFailureToast() throws Exception {
        server.version = "1.0.1";
        Intent download = updateNow();
        // route answers only the current version's apk path, so the 1.0.1 url now gets the 404
        // reply.
        server.version = "1.0.2"; // the 1.0.1 file is gone from the download host
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        assertEquals("下载趣传失败：网络异常", toastAfter());
        // No installer is started after a failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The start finds a newer version; 立即更新 answers the splash, which starts the download service. */
    private Intent updateNow() throws Exception {
        splash = launch(SplashActivtiy.class);
        Intent asked = nextStarted();
        UpdateVersionActivity update = open(asked);
        // The choice reaches the splash only as an activity result, and the splash then starts
        // DownloadService.
        click(update.findViewById(R.id.umeng_update_id_ok));
        returnResult(splash, asked, update);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        return download;
    }
}
