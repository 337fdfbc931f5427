/*
 * Downloads an APK named by the start intent into the app's private files directory, resuming a
 * partial ".apk.tmp" file when the server honours byte ranges, then hands the finished ".apk" to
 * the package installer. onStartCommand copies the intent extras into fields and either reuses an
 * existing ".apk" or starts updateRunnable on a worker thread. The worker calls
 * downloadUpdateFile, which writes bytes at the resume offset and posts progress messages, then
 * renames the temp file and posts one result code to updateHandler. The handler uses the looper of
 * the thread that builds the service; it broadcasts dialog and "updateapp" intents, records
 * preference flags and launches the installer. NowLength, updateTotalSize and isCencel are shared
 * by both threads.
 */
package com.vellator.quchuan.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.vellator.quchuan.R;
import com.vellator.quchuan.tools.ToolSharepreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载的服务
 */
public class DownloadService extends Service
{

    /* 进度条与通知UI刷新的handler和msg常量 */
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_CENCEL = 2;
    String cue = "";
    private int state;
    private String DownUrl;
    private String ApkName;
    int AppId;
    /**
     * Resume offset in bytes: the temp file's length when it already exists, reset to 0 when the
     * server does not support ranges.
     */
    private long NowLength;
    private File updateDir = null;
    private File updateFile = null;
    /*
     * 增加通知栏显示
     */
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private ToolSharepreference sharepreference;
    /**
     * Polled once per buffer in the download loop; the handler sets it when the "isCancelDown"
     * preference is true.
     */
    public boolean isCencel = false;
    String Cookie;
    boolean isShowProDialog;
    boolean isShowNotification;
    boolean isDeleteExist;
    /**
     * Expected size of the whole file, taken from Content-Length or from the part after "/" in
     * Content-Range, and compared with the final file's length before installing.
     */
    int updateTotalSize = 0;
    ProgressDialog pBar;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reads nothing and starts no download.
        if (intent != null) {
            // The service instance is reused across starts, so a cancel from an earlier run must
            // be cleared.
            isCencel = false;
            sharepreference = new ToolSharepreference(this);
            DownUrl = intent.getStringExtra("DownUrl");
            ApkName = intent.getStringExtra("ApkName");
            state = intent.getIntExtra("state", 120);
            cue = intent.getStringExtra("cue");
            AppId = intent.getIntExtra("appId", 0);
            Cookie = intent.getStringExtra("cookie");
            isShowNotification = intent.getBooleanExtra("isNotification", false);
            isShowProDialog = intent.getBooleanExtra("isShowProDialog", false);
            isDeleteExist = intent.getBooleanExtra("isDeleteExist", false);
            updateDir = getFilesDir(); // 应用私有目录：别的应用无法替换安装包
            // Bytes go only to the ".tmp" file, which is renamed on success, so an existing ".apk"
            // means an earlier download finished.
            updateFile = new File(updateDir.getPath(), ApkName + ".apk.tmp");
            file = new File(updateDir.getPath(), ApkName + ".apk");
            if (isShowNotification) {
                updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                updateNotification = new Notification();
                // 设置通知栏显示内容
                updateNotification.icon = R.mipmap.ic_launcher;
                updateNotification.tickerText = "开始下载";
                updateNotification.setLatestEventInfo(this, ApkName, "下载进度:" + "0%", null);
                // 发出通知
                updateNotificationManager.notify(0, updateNotification);
            }
            NowLength = 0;
            // With isDeleteExist the old APK is removed and fetched again; otherwise no network is
            // used and updateTotalSize is set to the file's own length, so the handler's length
            // check passes and the installer opens at once.
            if (file.exists()) {
                if (isDeleteExist) {
                    file.delete();
                    new Thread(new updateRunnable()).start();
                }
                else {
                    updateTotalSize = getFileLength(file);
                    updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
                }
                return super.onStartCommand(intent, flags, startId);

            }
            new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private File file;
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 100:
                    if (isShowProDialog) {
                        Intent intent = new Intent("show_dialog");
                        intent.putExtra("updateTotalSize", updateTotalSize);
                        intent.putExtra("title", "正在下载" + ApkName);
                        sendBroadcast(intent);
                    }
                    break;
                case 101:
                    // arg1 is the byte count so far, not a percentage; receivers pair it with the
                    // updateTotalSize sent in "show_dialog".
                    int prograss = msg.arg1;
                    if (isShowProDialog) {
                        Intent intent = new Intent("update_dialog");
                        intent.putExtra("prograss", prograss);
                        sendBroadcast(intent);
                    } else
                    {
                        // Without a dialog, each progress message re-reads the preference, and the
                        // loop stops at its next buffer once the flag is set.
                        if (sharepreference.getBoolean("isCancelDown"))
                            isCencel = true;
                    }
                    break;
                case 102:
                    if (isShowProDialog) {
                        Intent intent = new Intent("cancel_dialog");
                        sendBroadcast(intent);
                    }
                    break;
                case DOWNLOAD_COMPLETE:
                    sharepreference.setBoolean("isDownLoadFail", true);
                    sharepreference.setBoolean("isDeepTaskDowning", false);
                    // Example: updateTotalSize 5,000,000 and a 4,980,000-byte file fail the check,
                    // so the file is deleted and the user is told to download again.
                    if (getFileLength(file) == updateTotalSize)
                    {
                        // 安装文件
                        file.setReadable(true, false); // 安装程序需能读取
                        // The file sits in the private directory, so the installer reads it
                        // through this file URI after the world-readable flag is set.
                        Uri uri = Uri.fromFile(file);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        if (isShowNotification) {
                            updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                            updateNotification.setLatestEventInfo(DownloadService.this, ApkName,
                                    "下载完成。", null);
                            updateNotificationManager.notify(0, updateNotification);
                        }

                        DownloadService.this.startActivity(installIntent);
                    } else
                    {
                        file.delete();
                        String remindMsg = "安装包‘" + ApkName + "’下载出错，请重新下载";
                        Toast.makeText(DownloadService.this, remindMsg, Toast.LENGTH_LONG).show();

                    }
                    // Every result case ends with this broadcast so the waiting screen can accept
                    // touches again.
                    Intent intent = new Intent("updateapp");
                    intent.putExtra("isCantouch", true);
                    sendBroadcast(intent);

                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    sharepreference.setBoolean("isDownLoadFail", true);
                    if (isShowNotification) {
                        sharepreference.setBoolean("isDeepTaskDowning", false);
                        updateNotification.setLatestEventInfo(DownloadService.this, ApkName,
                                "下载失败：" + msg.obj.toString(),
                                null);
                        updateNotificationManager.notify(0, updateNotification);
                    }
                    Toast.makeText(DownloadService.this, "下载" + ApkName + "失败：" + msg.obj.toString(),
                            Toast.LENGTH_LONG).show();
                    // Only the ".apk" is deleted; the ".tmp" file stays, so a later start resumes
                    // from its length.
                    file.delete();
                    Intent intent1 = new Intent("updateapp");
                    intent1.putExtra("isCantouch", true);
                    sendBroadcast(intent1);
                    break;
                // On cancel the temp file is kept for a later resume.
                case DOWNLOAD_CENCEL:
                    sharepreference.setBoolean("isDownLoadFail", true);
                    if (isShowNotification) {
                        sharepreference.setBoolean("isDeepTaskDowning", false);
                    }
                    Intent intent2 = new Intent("updateapp");
                    intent2.putExtra("isCantouch", true);
                    sendBroadcast(intent2);
                    break;
            }
        }
    };

    class updateRunnable implements Runnable
    {
        /**
         * Obtained once per runnable and sent exactly once at the end of run, with what and obj
         * set by the outcome.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                // A new temp file leaves NowLength at the 0 set in onStartCommand.
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                } else {
                    // 已有临时文件时从其末尾续传
                    NowLength = getFileLength(updateFile);

                }
                long downloadResult = downloadUpdateFile(DownUrl, updateFile);
                // Positive means the byte count, or 1 for an already complete temp file; a result
                // of 0, from an empty stream on a fresh download, is reported as a failure.
                if (downloadResult > 0) {
                    // 下载成功（1 表示临时文件早已完整）
                    updateFile.renameTo(file);
                    updateHandler.sendMessage(message);

                } else if (downloadResult == -2) {
                    // 停止下载
                    message.what = DOWNLOAD_CENCEL;
                    updateHandler.sendMessage(message);
                } else {
                    // 下载失败
                    message.what = DOWNLOAD_FAIL;
                    message.obj = "网络异常";
                    updateHandler.sendMessage(message);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                // Exceptions here come from creating the directory or file; network errors inside
                // downloadUpdateFile are returned as -1 instead.
                message.what = DOWNLOAD_FAIL;
                if (e.getMessage() != null)
                    message.obj = e.getMessage();
                else
                    message.obj = "网络异常";
                updateHandler.sendMessage(message);
            }

        }
    }

    /**
     * For a local file, available() on a fresh stream equals its length; a missing or unreadable
     * file makes the caught exception return 0.
     */
    private int getFileLength(File file) {
        int file_length = 0;
        try {
            FileInputStream fis = new FileInputStream(file);
            file_length = fis.available(); // 总大小
            fis.close();
        } catch (Exception e) {
        }
        return file_length;
    }

    /**
     * 返回已下载的字节数；1 表示文件已完整，-1 表示失败，-2 表示已取消
     */
    public long downloadUpdateFile(String downloadUrl, File saveFileName) throws Exception
    {
        // Returns the total bytes in the file, counting the resumed part, not only those read in
        // this call.
        HttpURLConnection httpConnection = null;
        InputStream is = null;

        RandomAccessFile rndfos = null;
        // 进度条显示的

        int downLoadFileSize = 0;
        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            // Resume path: asks for bytes from NowLength onward, and reading a header field sends
            // the request.
            if (NowLength > 0)
            {
                httpConnection.setRequestProperty("Range", "bytes=" + NowLength + "-");
                String responseState = httpConnection.getHeaderField("Accept-Ranges");
                // Without "Accept-Ranges: bytes" the temp file is truncated and the download
                // restarts from zero.
                if (!"bytes".equals(responseState))
                {
                    NowLength = 0;
                    updateFile.delete();
                    updateFile.createNewFile();

                    updateTotalSize = Integer.parseInt(httpConnection
                            .getHeaderField("Content-Length"));

                } else {
                    String contentRange = httpConnection.getHeaderField("Content-Range");
                    // No Content-Range means the server sent the whole body, so the temp file
                    // restarts as well.
                    if (contentRange == null)
                    {
                        NowLength = 0;
                        updateFile.delete();
                        updateFile.createNewFile();

                        updateTotalSize = Integer.parseInt(httpConnection
                                .getHeaderField("Content-Length"));
                    } else {
                        // Example: "bytes 1000-4999/5000" gives a total of 5000. The first
                        // connection has already been used for headers, so a new one is opened and
                        // gets its Range header below.
                        int slashIndex = contentRange.lastIndexOf("/");
                        if (slashIndex > 0)
                        {
                            updateTotalSize = Integer.parseInt(contentRange.substring(slashIndex + 1));
                        }
                        httpConnection.disconnect();
                        httpConnection = (HttpURLConnection) url.openConnection();

                    }
                }
            } else {

                // 获取下载文件的size
                updateTotalSize = Integer.parseInt(httpConnection.getHeaderField("Content-Length"));

            }

            httpConnection.setConnectTimeout(30000);
            httpConnection.setReadTimeout(30000);

            // A missing Content-Length makes parseInt throw, so like a zero size it ends as -1; a
            // value beyond int range throws the same way.
            if (updateTotalSize <= 0) {
                return -1;
            }
            if (isShowProDialog) {
                updateHandler.sendEmptyMessage(100);
            }
            // Sets the range again for the reopened connection, before its response is read.
            if (NowLength > 0)
            {

                httpConnection.setRequestProperty("Range", "bytes=" + NowLength + "-");
            }

            // Example: NowLength 5000 and total 5000 return 1 without reading, and the caller
            // renames the temp file as complete.
            if (NowLength >= updateTotalSize)
            {
                return 1;
            }
            int responseCode = httpConnection.getResponseCode();
            // A 404 is thrown and caught below, so it also returns -1.
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }

            // "rwd" writes file content through to storage on each write; seeking to NowLength
            // appends after the bytes already saved.
            rndfos = new RandomAccessFile(saveFileName, "rwd");
            rndfos.seek(NowLength);
            // Starting from the offset makes progress count the whole file, not just this session.
            downLoadFileSize = (int) NowLength;

            // 从服务器接受数据
            is = httpConnection.getInputStream();

            // 每次读取64KB
            byte[] buffer = new byte[64 * 1024];
            int readsize = 0;

            while ((readsize = is.read(buffer)) > 0)
            {
                if (!isCencel) {
                    rndfos.write(buffer, 0, readsize);
                    downLoadFileSize = downLoadFileSize + readsize;
                    // Example: 2,500,000 of 5,000,000 bytes gives 50.0.
                    double percent = ((downLoadFileSize * 100.0) / updateTotalSize);
                    if (isShowNotification) {
                        updateNotification.setLatestEventInfo(DownloadService.this, ApkName,
                                "下载进度:" + ((downLoadFileSize * 100L) / updateTotalSize) + "%",
                                null);
                        updateNotificationManager.notify(0, updateNotification);
                    }
                    Message message = new Message(); // 无进度框时由它检查是否取消
                    message.what = 101;
                    message.arg2 = (int) percent;
                    message.arg1 = downLoadFileSize;
                    updateHandler.sendMessage(message);
                } else
                {
                    // Bytes written so far stay in the temp file for a later resume.
                    return -2;
                }
            }

        } catch (Exception e)
        {
            // Every failure inside the try, including the 404 and header parse errors, becomes -1;
            // only the close calls below can throw out of this method.
            return -1;
        } finally
        {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (rndfos != null)
            {
                rndfos.close();
            }
            // Sent on every exit, including the early returns, so a shown dialog is always
            // dismissed.
            if (isShowProDialog) {
                updateHandler.sendEmptyMessage(102);
            }
        }
        return downLoadFileSize;
    }

}
