/*
 * Shows a web page in a WebView, taking the URL and title from the launching intent. Links open
 * inside the same WebView. Both the title-bar back arrow and the hardware back key step back
 * through its history before they close the activity. The app cookie is attached only to URLs
 * under HttpUtil.root(), and the progress bar is hidden once a page finishes loading.
 */
package com.vellator.quchuan.activities.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellator.quchuan.R;
import com.vellator.quchuan.activities.BaseActivity;
import com.vellator.quchuan.tools.ToolCookie;
import com.vellator.quchuan.utils.HttpUtil;

/**
 * 轮播图详情页
 */
public class HomeShareActivity extends BaseActivity {
    private ProgressBar bar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_share);
        String wUrl = getIntent().getStringExtra("wUrl");
        findViewById(R.id.title_imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through pages opened inside the WebView before leaving the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        ((TextView) findViewById(R.id.title_textView_center)).setText(getIntent().getStringExtra("title"));
        bar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview_home_share);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                bar.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        // With an empty or missing wUrl, nothing is loaded.
        if (!TextUtils.isEmpty(wUrl)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The prefix test keeps the session cookie off pages on other hosts; the cookie is set
            // before loadUrl so that the first request carries it.
            if (wUrl.startsWith(HttpUtil.root())) { // 只给本应用的服务器
                cookieManager.setCookie(wUrl, ToolCookie.getCookie());
            }
            webView.loadUrl(wUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
