/*
 * Shows one task's page in a WebView and lets the user share it, with an optional signed callback
 * after the share. onCreate requests the task content, and its reply sets the session cookie and
 * loads the task URL. The share button opens ShareActivity for a result, which is mapped onto the
 * field way and triggers either a copy-link request or a share-content request. way is read again
 * when that reply arrives, so it must be set before the request goes out. All network replies
 * arrive at the single handler and are told apart by msg.arg1.
 */
package com.vellator.quchuan.activities.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.vellator.quchuan.QcAppliction;
import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.activities.earnings.ShareActivity;
import com.vellator.quchuan.entities.TaskContent;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.MD52;
import com.vellator.quchuan.utils.NetRequestUtil;
import com.vellator.quchuan.utils.ShareUtil;
import com.vellator.quchuan.utils.SysToastData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情：浏览并分享
 */
public class StartShareActivity extends BaseActivity {
    /**
     * Platform names as returned by ShareActivity; a name's index becomes the way value passed to
     * ShareUtil, so "qq" gives 2.
     */
    private static final String[] WAYS = {"weixin", "quan", "qq", "qzone", "weibo"};
    private ProgressBar bar;
    private WebView webView;
    private String taskId;
    /**
     * Kept as the raw string extra; only the exact value "true" turns on the signed callback.
     */
    private String isCallback;
    private int way;// 0-4 见 WAYS, 5 复制链接, 6 系统分享
    private NetRequestUtil netInter = new NetRequestUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_share);
        Intent intent = getIntent();
        taskId = intent.getStringExtra("id");
        isCallback = intent.getStringExtra("isCallback");
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText("任务详情");
        ((TextView) findViewById(R.id.gain_num_tv)).setText(intent.getStringExtra("taskPoint"));
        TextView remain = (TextView) findViewById(R.id.remain_num_tv);
        if (intent.hasExtra("remain")) {
            // Negative counts are clamped, so a remain of -3 shows as 0; without the extra, the
            // line is hidden.
            remain.setText("剩余" + Math.max(0, intent.getIntExtra("remain", 0)) + "次");
        } else {
            remain.setVisibility(View.GONE);
        }
        findViewById(R.id.txt_share_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(StartShareActivity.this, ShareActivity.class), 1034);
            }
        });
        bar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview_share);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                bar.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        netInter.taskContent(handler, 1029, taskId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data intent are ignored.
        if (requestCode == 1034 && data != null) {
            String share = data.getStringExtra("share");
            if ("link".equals(share)) {
                way = 5;
            } else if ("systemshare".equals(share)) {
                way = 6;
            } else {
                // An unknown name leaves way at -1 and returns without making any request.
                way = Arrays.asList(WAYS).indexOf(share);
                if (way < 0) {
                    return;
                }
            }
            // Copying needs only the link, so it has its own request; every other way fetches the
            // full share content.
            if (way == 5) {
                netInter.copyUrl(handler, 1031, taskId);
            } else {
                netInter.shareContent(handler, 1030, taskId);
            }
        }
    }

    /**
     * The share library calls this after a platform share ends; a cancel does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if ("true".equals(isCallback)) {
                // The timestamp is the local clock shifted by QcAppliction.timeDelay, and the same
                // string is both signed and sent, so the two always match.
                String timestamp = Long.toString(System.currentTimeMillis() + QcAppliction.timeDelay);
                // The signed text joins the fields with colons in a fixed order,
                // callback2:key=...:hashId=...:taskId=...:timestamp=..., and MD52 hashes it to
                // lowercase hex; changing the order or a separator changes the signature.
                StringBuffer sb = new StringBuffer("callback2").append(":")
                        .append("key=YOUR_SIGN_KEY").append(":")
                        .append("hashId=").append(QcAppliction.hashId).append(":")
                        .append("taskId=").append(taskId).append(":")
                        .append("timestamp=").append(timestamp);
                netInter.shareCallback(handler, 1033, taskId, MD52.GetMD5Code(sb.toString()), timestamp);
            } else {
                Toast.makeText(StartShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(StartShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // An empty body counts as a network failure, and the progress bar is hidden here
                // because no page load will follow to hide it.
                if (TextUtils.isEmpty((String) msg.obj)) {
                    bar.setVisibility(View.INVISIBLE);
                    Toast.makeText(StartShareActivity.this, "网络连接存在问题", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                int code = jsonObject.getInt("code");
                // Any code other than 1 is shown through SysToastData and ends handling, whichever
                // request it answers.
                if (code != 1) {
                    bar.setVisibility(View.INVISIBLE);
                    SysToastData.getInstance(StartShareActivity.this).toast(code);
                    return;
                }
                switch (msg.arg1) {
                    case 1029:// 任务内容
                        TaskContent content = new TaskContent();
                        // The page loads only if fromJson accepts the data, and the cookie is set
                        // for that exact URL first so that the page request carries the session.
                        if (content.fromJson(jsonObject.getJSONObject("data"))) {
                            CookieManager.getInstance().setCookie(content.getUrl(), ToolCookie.getCookie());
                            webView.loadUrl(content.getUrl());
                        }
                        break;
                    case 1030:// 分享内容
                        JSONObject data = jsonObject.getJSONObject("data");
                        String title = data.optString("title"), subTitle = data.optString("subTitle");
                        String url = data.optString("url");
                        // way 6 bypasses the share library and hands "title url" as plain text to
                        // any app that accepts ACTION_SEND.
                        if (way == 6) {
                            Intent send = new Intent(Intent.ACTION_SEND);
                            send.setType("text/plain");
                            send.putExtra(Intent.EXTRA_SUBJECT, title);
                            send.putExtra(Intent.EXTRA_TEXT, title + " " + url);
                            startActivity(send);
                        } else {
                            UMImage image = new UMImage(StartShareActivity.this, data.optString("icon"));
                            // way here is the WAYS index set by onActivityResult before the
                            // request, because way 5 takes the copy-link request and an unknown
                            // name sends none.
                            ShareUtil.setShare(StartShareActivity.this, way, title, subTitle, url, image, umShareListener);
                        }
                        break;
                    case 1031:// 复制链接
                        ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the URL goes to the clipboard, as plain text labelled url.
                        cbm.setPrimaryClip(ClipData.newPlainText("url", jsonObject.getJSONObject("data").optString("url")));
                        Toast.makeText(StartShareActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 1033:// 分享回调：记下今天已做任务
                        // The day is stored as an 8-digit int in yyyyMMdd form, which keeps day
                        // order when values are compared as numbers; commit writes it
                        // synchronously.
                        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
                        getSharedPreferences("user", MODE_PRIVATE).edit()
                                .putInt("LAST_TASK_DATE", Integer.parseInt(date)).commit();
                        // getString throws if msg is absent, so no toast is shown in that case; an
                        // empty msg falls back to the default text.
                        String message = jsonObject.getString("msg");
                        Toast.makeText(StartShareActivity.this, TextUtils.isEmpty(message) ? "分享成功" : message,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
